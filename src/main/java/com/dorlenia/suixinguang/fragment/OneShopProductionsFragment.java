/*
 * Shows a shop's works in a grid and opens a detail screen for the tapped item. The store id comes
 * from the hosting ShopActivity's shopID field. Producting loads the list for that id
 * asynchronously, and the adapter reads producting.personAndProductions directly on every call, so
 * the grid shows the loaded list only after the callback calls notifyDataSetChanged. Only a
 * resultCode of 0 refreshes the grid; any other result leaves it unchanged and shows no message.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.activity.ProductionActivity;
import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.Producting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 作品页面
 */
public class OneShopProductionsFragment extends Fragment {
    GridView gv;

    /**
     * Owns the list the adapter reads; a new instance is created for each created view.
     */
    Producting producting;

    /**
     * Copied from the activity just before the load starts.
     */
    int storeId;

    DisplayImageOptions imageOptions;

    BaseAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_main_activity_shopping_enabled)
                .build();
        producting = new Producting();

        View view = inflater.inflate(R.layout.fragment_oneshop_productions,container,false);
        gv = (GridView) view.findViewById(R.id.gv_fragment_oneshop_productions);
        // Created after producting is assigned, since getCount reads it as soon as the grid gets
        // the adapter.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return producting.personAndProductions.size();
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
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder = null;
                // New rows inflate the item layout and cache their child views in a ViewHolder
                // stored as the row's tag; recycled rows get their holder back from the tag and
                // skip the findViewById calls.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_gridview_productions,null);
                    viewHolder.iv = (ImageView) convertView.findViewById(R.id.image_item_gv_productions);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_gv_productions_title);
                    viewHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_item_gv_productions_subtitle);
                    viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_gv_productions_price);
                    viewHolder.ivRmd = (ImageView) convertView.findViewById(R.id.image_item_gv_rmd);
                    viewHolder.tvRmd = (TextView) convertView.findViewById(R.id.tv_item_gv_rmd);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.getInstance().displayImage(producting.personAndProductions.get(position).getImagePath(), viewHolder.iv, imageOptions);
                viewHolder.tvTitle.setText(producting.personAndProductions.get(position).getName());
                viewHolder.tvSubTitle.setText(producting.personAndProductions.get(position).getCategory());
                viewHolder.tvPrice.setText(String.valueOf(producting.personAndProductions.get(position).getPrice()));
                // Both branches set visibility because a recycled row keeps its previous state;
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the flag
                // is set.
                if (producting.personAndProductions.get(position).getSkRmd()) {
                    viewHolder.ivRmd.setVisibility(View.VISIBLE);
                    viewHolder.tvRmd.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivRmd.setVisibility(View.INVISIBLE);
                    viewHolder.tvRmd.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductionActivity.class);
                // The detail screen receives the item's category and id as extras under the keys
                // "category" and "id".
                intent.putExtra("category",producting.personAndProductions.get(position).getCategory());
                intent.putExtra("id",producting.personAndProductions.get(position).getId());
                startActivity(intent);
            }
        });

        storeId = ((ShopActivity)getActivity()).shopID;
        // Starts only after the adapter and click listener are in place, so the callback can
        // refresh the grid.
        producting.getPersonAndProductions(storeId, new FinishLoading() {
            @Override
            public void result(int resultCode, String message) {
                // 0 is treated as success; a successful load with no items still shows a toast
                // saying no data has been uploaded yet.
                if (resultCode == 0) {
                    if (producting.personAndProductions.size() == 0) {
                        Toast.makeText(gv.getContext(),"店宝数据暂无上传.",Toast.LENGTH_SHORT).show();
                    }
                    // notifyDataSetChanged makes the grid query getCount and getView again;
                    // invalidate forces a redraw.
                    adapter.notifyDataSetChanged();
                    gv.invalidate();
                }
            }
        });
        return view;
    }

    /**
     * Static so holders keep no reference to the fragment; there is one per inflated row, stored
     * as that row's tag.
     */
    private static class ViewHolder{
        public ImageView iv;
        public ImageView ivRmd;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvPrice;
        public TextView tvRmd;
    }
}
