/*
 * Base for the tabs of the user's collection. A subclass names a shared list and says how to
 * reload it, how to fetch more, and how to read an image path, a name and an open intent for a
 * row; this class builds a pull-to-refresh list around those hooks. Pulling down calls refresh and
 * pulling up calls getMore, and both hand over the same callback. That callback redraws the list
 * on success or shows a network toast otherwise, and it always ends the spinner. The first load
 * starts as soon as the view is created.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的收藏里的一个页签：用户收藏（action "favor"）的列表。下拉刷新，上拉加载下一页，点一行打开它。
 */
public abstract class MyCollectionFragment extends Fragment {
    /**
     * Action name the subclasses pass to their loaders.
     */
    static final String ACTION = "favor";

    PullToRefreshListView lv;
    BaseAdapter adapter;
    DisplayImageOptions imageOptions;

    /**
     * The list the adapter counts. It is read again on each getCount, so rows follow whatever the
     * loaders have put into it.
     */
    abstract List<?> getList();

    abstract void refresh(FinishLoading fl);

    abstract void getMore(FinishLoading fl);

    abstract String getImagePath(int position);

    abstract String getName(int position);

    abstract Intent getOpenIntent(int position);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
        // instead of the four that ARGB_8888 uses. A placeholder icon shows while an image loads.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_main_activity_shopping_enabled)
                .build();
        View view = inflater.inflate(R.layout.fragment_my_collection, container, false);
        lv = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_my_collection);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getList().size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // Rows are recycled: a row view is inflated only when the list has none to reuse,
                // and its image and name are set again every time.
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.item_my_collection, viewGroup, false);
                }
                ImageLoader.getInstance().displayImage(getImagePath(position),
                        (ImageView) view.findViewById(R.id.img_item_my_collection), imageOptions);
                ((TextView) view.findViewById(R.id.txt_item_my_collection_name)).setText(getName(position));
                return view;
            }
        };
        lv.setAdapter(adapter);
        final FinishLoading loaded = new FinishLoading() {
            @Override
            public void result(int resultCode, String message) {
                // Code 0 means the loader succeeded. Any other code, from refresh or getMore
                // alike, skips notifyDataSetChanged and shows a toast.
                if (resultCode == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(lv.getContext(), "网络貌似出现了故障", Toast.LENGTH_SHORT).show();
                }
                // Called in both branches so the pull spinner stops even after a failure.
                lv.onRefreshComplete();
            }
        };
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refresh(loaded);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getMore(loaded);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the pull-to-refresh header row shifts positions by one
                startActivity(getOpenIntent(position - 1));
            }
        });
        refresh(loaded);
        return view;
    }
}
