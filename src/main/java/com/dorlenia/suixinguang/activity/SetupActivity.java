/*
 * Settings screen with back, version status, change password, logout and a cache-clearing action
 * that is hidden at start. The version row only reads a shared flag and shows a toast. The cache
 * and logout rows each inflate the same bottom popup layout and anchor it full width to the bottom
 * of the root layout, with a confirm row and a cancel row. Logout clears the stored user id and
 * token only after the server reports success, then saves the user and closes the screen.
 */
package com.dorlenia.suixinguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

import java.io.File;

public class SetupActivity extends BaseActivity {

    ImageButton btnBack;
    TextView tvBanbengengxin;
    TextView tvQingchuhuancun;
    TextView tvXiugaimima;
    TextView tvTuichudenglu;
    RelativeLayout rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        btnBack=(ImageButton)findViewById(R.id.btn_activity_setup_back);
        tvBanbengengxin=(TextView)findViewById(R.id.tv_activity_setup_banbengengxin);
        tvQingchuhuancun=(TextView)findViewById(R.id.tv_activity_setup_qingchuhuancun);
        tvXiugaimima=(TextView)findViewById(R.id.tv_activity_setup_xiugaimima);
        tvTuichudenglu=(TextView)findViewById(R.id.tv_activity_setup_tuichudenglu);
        rl=(RelativeLayout)findViewById(R.id.rl_activity_setup);

        //注册监听器
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvBanbengengxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity's version check sets the flag at start
                Toast.makeText(SetupActivity.this, UserSomething.isNewVersionExist ? "发现新版本" : "已经是最新版本",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // Hidden at start, so its listener below only runs if the view is made visible again.
        tvQingchuhuancun.setVisibility(View.GONE);
        tvQingchuhuancun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = getLayoutInflater().inflate(
                        R.layout.view_activity_setup_pop_tuichu, null);
                // Reuses the logout popup layout and renames its confirm row for clearing the
                // cache.
                TextView tvTuichudenglu=(TextView)contentView.findViewById(R.id.btn_view_activity_oneshop_pop_tuichu_tuichudenglu);
                TextView tvCancel=(TextView)contentView.findViewById(R.id.btn_view_activity_oneshop_pop_tuichu_cancel);
                final PopupWindow popupWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tvTuichudenglu.setText("清除缓存");
                tvTuichudenglu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //清除ｗｅｂview的缓存
                        SetupActivity.this.deleteDatabase("WebView.db");
                        SetupActivity.this.deleteDatabase("WebViewCache.db");
                        // When external storage is not mounted, nothing else happens and the popup
                        // stays open.
                        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {//判断外部存储是否可用
                            // Removes entries directly inside the external cache directory;
                            // File.delete only succeeds on files and empty subdirectories, so
                            // nested content is kept.
                            deleteFilesByDirectory(getExternalCacheDir()); //清除外部存储缓存目录
                            //清除完成
                            Toast.makeText(SetupActivity.this,"缓存已清除",Toast.LENGTH_SHORT).show();
                            popupWindow.dismiss();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // 设置PopupWindow的背景
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Shown full width at the bottom edge of the root layout.
                popupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
            }
        });
        tvXiugaimima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password reuses the forgot-password screen.
                Intent intent = new Intent(SetupActivity.this,ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        tvTuichudenglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = getLayoutInflater().inflate(
                        R.layout.view_activity_setup_pop_tuichu, null);
                TextView tvTuichudenglu=(TextView)contentView.findViewById(R.id.btn_view_activity_oneshop_pop_tuichu_tuichudenglu);
                TextView tvCancel=(TextView)contentView.findViewById(R.id.btn_view_activity_oneshop_pop_tuichu_cancel);
                final PopupWindow popupWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tvTuichudenglu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On failure the popup stays open and only the server's message is shown.
                        UserSomething.userLogout(new FinishLoading(){
                            @Override
                            public void result(int resultCode,String message){
                                if(resultCode==0){//注销成功
                                    // The id and token are cleared before saveUser, so the saved
                                    // copy is the logged-out state.
                                    UserSomething.user.setId(null);
                                    UserSomething.user.setToken(null);
                                    UserSomething.saveUser(SetupActivity.this);
                                    popupWindow.dismiss();
                                    finish();
                                }
                                Toast.makeText(SetupActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // 设置PopupWindow的背景
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
            }
        });

    }
    /**
     * Same dp-to-pixel rounding as elsewhere: at density 3.0, 10 dp gives 30.5, which truncates to
     * 30.
     */
    public static int dip2px (Context context, float  dipValue ) {
        float  scale = context.getResources().getDisplayMetrics().density;
        return  (int ) (dipValue * scale + 0.5f );
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static  int px2dip (Context context, float  pxValue ) {
        // Divides by density and rounds: 45 px at density 3.0 gives 15.5, which truncates to 15.
        float  scale = context.getResources().getDisplayMetrics().density;
        return  (int ) (pxValue / scale + 0.5f );
    }
    /**
     * Does nothing for a null, missing or non-directory argument; otherwise it deletes each entry
     * directly inside it.
     */
    private static void deleteFilesByDirectory(java.io.File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (java.io.File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
