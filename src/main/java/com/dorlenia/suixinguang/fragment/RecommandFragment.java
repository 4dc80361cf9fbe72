/*
 * Shows two switchable panels: a pull-to-refresh list of weekly picks fed by a Choicing instance,
 * and a single guess-like card that steps through the static
 * UserSomething.personAndProductionsGuessMyLike list. onCreateView wires everything in one pass:
 * the adapter reads choicing.choicenesses directly. Every list load, whether initial, pull-down or
 * pull-up, ends in a callback that calls notifyDataSetChanged or shows a toast. The card is drawn
 * first from the guessMyLike callback and then redrawn by the like and dislike buttons, which
 * share the index field. The tab buttons swap visibility and enabled state, and a final
 * performClick opens on the weekly panel.
 */
package com.dorlenia.suixinguang.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.activity.OneChoicenessAcitivity;
import com.dorlenia.suixinguang.dao.Choicing;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommandFragment extends Fragment {

    /**
     * The two panel containers; after either tab handler runs, exactly one is VISIBLE and the
     * other INVISIBLE, which keeps its layout space.
     */
    LinearLayout llWeekchoiceness;
    LinearLayout llGuesslike;
    /**
     * Caches a row's child views on the row's tag, so findViewById runs only once per inflated
     * row, not on every getView.
     */
    private static class ViewHolder{
        public ImageView iv;
        public TextView tvName;
        public TextView tvfavor;
        public TextView tvDate;
    }
    BaseAdapter adapter;
    Button btnWeekchoiceness;
    Button btnGuesslike;
    Button btnLike;
    Button btnDislike;
    ImageView ivGuessLike;
    TextView tvTitle;
    TextView tvIndex;
    TextView tvSubTitle;
    TextView tvPrice;

    PullToRefreshListView lv;

    ProgressBar pbXinchao;
    ProgressBar pbPinwei;
    ProgressBar pbJiawei;

    DisplayImageOptions imageOptions;
    /**
     * Owns the choicenesses list the adapter reads; the adapter holds no copy, so getCount and
     * getView reflect its contents at the time they are called.
     */
    Choicing choicing;
    /**
     * Position in UserSomething.personAndProductionsGuessMyLike of the entry on the card; starts
     * at 0 and is only ever incremented.
     */
    int index=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shared by the list rows and the guess-like card: images are cached in memory and on
        // disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and show a
        // fixed placeholder while loading.
        imageOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_main_activity_shopping_enabled)
                .build();
        // A new Choicing is created on each onCreateView, so a recreated view starts with no picks
        // until the load below returns.
        choicing=new Choicing();
        View view=inflater.inflate(R.layout.fragment_recommanding,container,false);
        llWeekchoiceness= (LinearLayout) view.findViewById(R.id.ll_fragment_choiceness);
        llGuesslike= (LinearLayout) view.findViewById(R.id.ll_fragment_guesslike);
        btnWeekchoiceness= (Button) view.findViewById(R.id.btn_fragment_choiceness);
        btnGuesslike= (Button) view.findViewById(R.id.btn_fragment_guesslike);
        btnDislike= (Button) view.findViewById(R.id.btn_fragment_guesslike_dislike);
        btnLike= (Button) view.findViewById(R.id.btn_fragment_guesslike_like);
        ivGuessLike= (ImageView) view.findViewById(R.id.img_fragment_guesslike);
        tvTitle= (TextView) view.findViewById(R.id.txt_fragment_guesslike_title);
        tvIndex= (TextView) view.findViewById(R.id.txt_fragment_guesslike_idex);
        tvPrice= (TextView) view.findViewById(R.id.txt_fragment_guesslike_price);
        tvSubTitle= (TextView) view.findViewById(R.id.txt_fragment_guesslike_subtitle);

        lv= (PullToRefreshListView) view.findViewById(R.id.lv_fragment_choiceness);
        // BOTH enables pulling at either end: pulling down from the top calls onPullDownToRefresh,
        // pulling up from the bottom calls onPullUpToRefresh.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                // While nothing has loaded, the list is empty and shows no rows until a load
                // callback calls notifyDataSetChanged.
                return choicing.choicenesses.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position as an Integer rather than the pick; code that needs the
                // pick reads choicing.choicenesses itself.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                ViewHolder holder;
                if (view==null){
                    holder=new ViewHolder();
                    // Passing the parent with false applies the parent's layout params without
                    // attaching the row, since the ListView attaches it.
                    view=getActivity().getLayoutInflater().inflate(R.layout.item_listview_weekchoiceness,viewGroup,false);
                    holder.iv= (ImageView) view.findViewById(R.id.img_item_listview_weekchoiceness);
                    holder.tvName= (TextView) view.findViewById(R.id.txt_item_listview_weekchoiceness_title);
                    holder.tvfavor= (TextView) view.findViewById(R.id.txt_item_listview_weekchoiceness_favor);
                    holder.tvDate= (TextView) view.findViewById(R.id.txt_item_listview_weekchoiceness_date);
                    view.setTag(holder);
                }else {
                    holder= (ViewHolder) view.getTag();
                }
                ImageLoader.getInstance().displayImage(choicing.choicenesses.get(position).getImagePath(),
                        holder.iv,imageOptions);
                holder.tvName.setText(choicing.choicenesses.get(position).getTitle());
                // The like count plus a fixed suffix, for example 12 becomes "12赞".
                holder.tvfavor.setText(choicing.choicenesses.get(position).getLikeCount()+"赞");
                // The creation value is shown raw through String.valueOf, with no date formatting.
                holder.tvDate.setText(String.valueOf(choicing.choicenesses.get(position).getCreateAt()));
                return view;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Replaces the list with fresh "weekly" picks; the pull-up handler below uses the
                // same category for its next batch.
                choicing.refreshChoicenesses("weekly", new FinishLoading() {
                    @Override
                    public void result(int resultCode, String message) {
                        // A resultCode of 0 is success; any other code shows the fixed network
                        // toast. Both branches call onRefreshComplete, so a failed load does not
                        // leave the refresh indicator running.
                        if (resultCode==0){
                            adapter.notifyDataSetChanged();
                            lv.onRefreshComplete();
                        }else {
                            Toast.makeText(lv.getContext(),"网络貌似出现了故障",Toast.LENGTH_SHORT).show();
                            lv.onRefreshComplete();
                        }
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                choicing.getMoreChoicenesses("weekly", new FinishLoading() {
                    @Override
                    public void result(int resultCode, String message) {
                        if (resultCode==0){
                            adapter.notifyDataSetChanged();
                            lv.onRefreshComplete();
                        }else {
                            Toast.makeText(lv.getContext(),"网络貌似出现了故障",Toast.LENGTH_SHORT).show();
                            lv.onRefreshComplete();
                        }
                    }
                });
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the pull-to-refresh header row shifts positions by one
                Intent intent=new Intent(getActivity(), OneChoicenessAcitivity.class);
                // The extras go under the keys "content" and "id", which are what
                // OneChoicenessAcitivity receives.
                intent.putExtra("content",choicing.choicenesses.get(position-1).getContent());
                intent.putExtra("id",choicing.choicenesses.get(position-1).getId());
                startActivity(intent);
            }
        });
        btnWeekchoiceness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the current tab's button marks it as selected and keeps it from being
                // clicked again; the other tab's button is re-enabled.
                btnGuesslike.setEnabled(true);
                btnWeekchoiceness.setEnabled(false);
                llWeekchoiceness.setVisibility(View.VISIBLE);
                llGuesslike.setVisibility(View.INVISIBLE);
            }
        });

        btnGuesslike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnGuesslike.setEnabled(false);
                btnWeekchoiceness.setEnabled(true);
                llWeekchoiceness.setVisibility(View.INVISIBLE);
                llGuesslike.setVisibility(View.VISIBLE);
            }
        });
        pbXinchao= (ProgressBar) view.findViewById(R.id.pb_fragment_guesslike_xinchao);
        // A fixed value of 40, not taken from any loaded data.
        pbXinchao.setProgress(40);
        // The initial load runs after adapter and lv are assigned, so its callback can use both;
        // it calls onRefreshComplete even though no pull started it.
        choicing.refreshChoicenesses("weekly", new FinishLoading() {
            @Override
            public void result(int resultCode, String message) {
                if (resultCode==0){
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }else {
                    Toast.makeText(lv.getContext(),"网络貌似出现了故障",Toast.LENGTH_SHORT).show();
                    lv.onRefreshComplete();
                }
            }
        });
        // Fills the card with the entry at index once the guess list has loaded, unless taps made
        // before that moved index past its end; failures show the callback's message rather than
        // the fixed network text.
        UserSomething.guessMyLike(new FinishLoading() {
            @Override
            public void result(int resultCode, String message) {
                if (resultCode==0 && index<UserSomething.personAndProductionsGuessMyLike.size()){
                    ImageLoader.getInstance().displayImage(UserSomething.personAndProductionsGuessMyLike.get(index).getImagePath(),
                            ivGuessLike,imageOptions);
                    // The counter is index plus one over a fixed 10: index 0 shows "1/10", even
                    // when the list holds fewer than 10 entries.
                    tvIndex.setText(String.valueOf(index+1)+"/10");
                    tvTitle.setText(UserSomething.personAndProductionsGuessMyLike.get(index).getName());
                    tvPrice.setText(String.valueOf(UserSomething.personAndProductionsGuessMyLike.get(index).getPrice()));
                }else if (resultCode!=0){
                    Toast.makeText(lv.getContext(),message,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Like and dislike run the same code: each only advances index and redraws the card, with
        // no other call made.
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incremented before the bound check, so index keeps growing past the end on
                // further clicks; from there only the toast shows and the card stays on the last
                // entry, the 10th at most.
                index++;
                // The bound is the smaller of 10 and the list size. With 4 entries it is 4: clicks
                // take index to 1, 2 and 3, showing "2/10" to "4/10", and the fourth click only
                // shows the toast. With 25 entries it stops after "10/10". If the list has not
                // loaded yet (size 0), the first click already shows the toast.
                if (index>=Math.min(10,UserSomething.personAndProductionsGuessMyLike.size())){
                    Toast.makeText(getActivity(),"没有更多的可以看到了",Toast.LENGTH_SHORT).show();
                }else {
                    ImageLoader.getInstance().displayImage(UserSomething.personAndProductionsGuessMyLike.get(index).getImagePath(),
                            ivGuessLike,imageOptions);
                    tvIndex.setText(String.valueOf(index+1)+"/10");
                    tvTitle.setText(UserSomething.personAndProductionsGuessMyLike.get(index).getName());
                    tvPrice.setText(String.valueOf(UserSomething.personAndProductionsGuessMyLike.get(index).getPrice()));
                }
            }
        });
        btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the like handler line for line, so a change to the card logic has to be
                // made in both.
                index++;
                if (index>=Math.min(10,UserSomething.personAndProductionsGuessMyLike.size())){
                    Toast.makeText(getActivity(),"没有更多的可以看到了",Toast.LENGTH_SHORT).show();
                }else {
                    ImageLoader.getInstance().displayImage(UserSomething.personAndProductionsGuessMyLike.get(index).getImagePath(),
                            ivGuessLike,imageOptions);
                    tvIndex.setText(String.valueOf(index+1)+"/10");
                    tvTitle.setText(UserSomething.personAndProductionsGuessMyLike.get(index).getName());
                    tvPrice.setText(String.valueOf(UserSomething.personAndProductionsGuessMyLike.get(index).getPrice()));
                }
            }
        });
        // performClick runs the listener set above synchronously, so it has to come after that
        // listener. The fragment opens on the weekly panel, with the guess-like card hidden.
        btnWeekchoiceness.performClick();
        return view;
    }

}
