/*
 * Shows the account page: it inflates the layout, shows the user's name and binds six tappable
 * views that route by login state. Login state comes from the shared static UserSomething.user,
 * where a null id means nobody is signed in; that object is dereferenced on every check, so it
 * must itself never be null. While signed out, a tap on any of the six views opens LogonActivity;
 * otherwise each view opens its own screen. initView runs once per created view, while onResume
 * refreshes the name label every time the page comes back to the front.
 */
package com.dorlenia.suixinguang.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.activity.AboutUsActivity;
import com.dorlenia.suixinguang.activity.LogonActivity;
import com.dorlenia.suixinguang.activity.MySelectionActivity;
import com.dorlenia.suixinguang.activity.PersonInfoActivity;
import com.dorlenia.suixinguang.activity.QRCodeActivity;
import com.dorlenia.suixinguang.activity.SetupActivity;
import com.dorlenia.suixinguang.dao.UserSomething;

/**
 * 我的页面。
 */
public class MineFragment extends Fragment{

    /**
     * The view fields are assigned only in initView, so onResume depends on onCreateView having
     * run first, which the fragment lifecycle guarantees.
     */
    ImageView ivTitle;
    LinearLayout llMemberCode;
    LinearLayout llCollection;
    LinearLayout llSetup;
    LinearLayout llAbout;
    TextView tvName;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would give the view a parent twice.
        View view = inflater.inflate(R.layout.fragment_mine,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivTitle = (ImageView) view.findViewById(R.id.img_fragment_mine_title);
        tvName = (TextView) view.findViewById(R.id.txt_fragment_mine_name);
        llMemberCode = (LinearLayout) view.findViewById(R.id.ll_fragment_mine_member_code);
        llCollection = (LinearLayout) view.findViewById(R.id.ll_fragment_mine_collection);
        llSetup = (LinearLayout) view.findViewById(R.id.ll_fragment_mine_setup);
        llAbout = (LinearLayout) view.findViewById(R.id.ll_fragment_mine_about);

        // Only a signed-in user's name is written here; when signed out the label keeps its layout
        // text until onResume sets the prompt.
        if (UserSomething.user.getId() != null) {
            tvName.setText(UserSomething.user.getName());
        }

        // Avatar and name share the same routing: signed out goes to LogonActivity, signed in goes
        // to PersonInfoActivity.
        ivTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSomething.user.getId() == null) {
                    Intent intent = new Intent(getActivity() , LogonActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity() , PersonInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSomething.user.getId() == null) {
                    Intent intent = new Intent(getActivity() , LogonActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity() , PersonInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Member code, collection, setup and about all follow one pattern: each is gated on a
        // non-null id and opens its own activity only then, so even the about screen needs a
        // login.
        llMemberCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSomething.user.getId() == null) {
                    Intent intent = new Intent(getActivity() , LogonActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity() , QRCodeActivity.class);
                    startActivity(intent);
                }
            }
        });

        llCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSomething.user.getId() == null) {
                    Intent intent = new Intent(getActivity() , LogonActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MySelectionActivity.class);
                    startActivity(intent);
                }
            }
        });

        llSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSomething.user.getId() == null) {
                    Intent intent = new Intent(getActivity() , LogonActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SetupActivity.class);
                    startActivity(intent);
                }
            }
        });

        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSomething.user.getId() == null) {
                    Intent intent = new Intent(getActivity() , LogonActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Re-read on each resume because another screen may have changed the login state since the
        // view was built; for example, if the id became non-null meanwhile, the label switches
        // from the prompt to the user's name.
        if (UserSomething.user.getId() != null) {
            tvName.setText(UserSomething.user.getName());
        } else {
            // The signed-out label is a login/register prompt.
            tvName.setText("登陆/注册");
        }
        super.onResume();
    }
}
