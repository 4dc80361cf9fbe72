/*
 * Lists shops in a pull-to-refresh list backed by a Shopping instance, ten per request. Each
 * request passes the public shoppingCategory and shoppingSortBy fields and the user's coordinates
 * from UserSomething.user. onCreateView starts the first getShops load, then wires pull-down to
 * refreshShops and pull-up to another getShops. Each successful load calls notifyDataSetChanged,
 * so the adapter re-reads shopping.shops. Each row shows the shop's first image, names, likes,
 * average price and a distance computed from the shop's and the user's coordinates. Tapping a row
 * opens ShopActivity with that shop's id.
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.Shopping;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShoppingFragment extends Fragment {

    /**
     * Holds the shops list that the adapter reads directly; every load callback relies on the list
     * changing in place before it calls notifyDataSetChanged.
     */
    public Shopping shopping;
    /**
     * Read again on every request, whether initial, pull-down or pull-up, so changing it from
     * outside takes effect on the next pull; the defaults are passed through unchanged.
     */
    public String shoppingSortBy="like_count";
    public String shoppingCategory="*";
    public PullToRefreshListView lv;
    public BaseAdapter adapter;
    DisplayImageOptions imageOptions;

    /**
     * Caches a row's six child views on the row's tag so lookups happen once per inflated row.
     */
    private static class ViewHolder{
        public ImageView iv;
        public TextView tvName;
        public TextView tvSubName;
        public TextView tvLikeCount;
        public TextView tvDis;
        public TextView tvPrice;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_main_activity_shopping_enabled)
                .build();
        shopping=new Shopping();
        // Starts the first page of 10 with the current category, sort and user position; the
        // arguments give longitude before latitude.
        shopping.getShops(10, shoppingCategory, shoppingSortBy,
                UserSomething.user.getLongitude(), UserSomething.user.getLatitude(),
                new FinishLoading() {
            @Override
            public void result(int resultCode, String message) {
                if (resultCode==0){
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(lv.getContext(),"网络貌似出现了故障",Toast.LENGTH_SHORT).show();
                }
            }
        });
        View view=inflater.inflate(R.layout.fragment_shopping,container,false);
        lv= (PullToRefreshListView) view.findViewById(R.id.lv_fragment_shopping);
        // BOTH enables pulls at both ends: down from the top refreshes, up from the bottom loads
        // more.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the pull-to-refresh header row shifts positions by one
                Intent intent=new Intent(getActivity(), ShopActivity.class);
                // The id is sent under the key "shop_id", the key ShopActivity receives.
                intent.putExtra("shop_id",shopping.shops.get(position-1).getId());
                startActivity(intent);
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Sends the same page size, category, sort and position as the initial load, so a
                // refresh reflects any change to the public filter fields.
                shopping.refreshShops(10, shoppingCategory, shoppingSortBy,
                        UserSomething.user.getLongitude(), UserSomething.user.getLatitude(),
                        new FinishLoading() {
                    @Override
                    public void result(int resultCode, String message) {
                        if (resultCode==0){
                            // resultCode 0 means success. Both branches call onRefreshComplete so
                            // the pull indicator stops even when the load fails.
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
                // Pull-up reuses getShops, the same call as the initial load, with the current
                // filters.
                shopping.getShops(10, shoppingCategory, shoppingSortBy,
                        UserSomething.user.getLongitude(), UserSomething.user.getLatitude(),
                        new FinishLoading() {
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

        adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return shopping.shops.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the shop; callers read shopping.shops directly.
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
                    view=getActivity().getLayoutInflater().inflate(R.layout.item_listview_shopping,null);
                    holder.iv= (ImageView) view.findViewById(R.id.image_fragment_shopping_item);
                    holder.tvName= (TextView) view.findViewById(R.id.text_item_listview_shopping_title);
                    holder.tvSubName= (TextView) view.findViewById(R.id.text_item_listview_shopping_subtitle);
                    holder.tvLikeCount= (TextView) view.findViewById(R.id.text_item_listview_shopping_favor);
                    holder.tvDis= (TextView) view.findViewById(R.id.text_item_listview_shopping_distance);
                    holder.tvPrice= (TextView) view.findViewById(R.id.text_item_listview_shopping_price);
                    view.setTag(holder);
                }else {
                    holder= (ViewHolder) view.getTag();
                }

                // Only the first image is shown; a shop without images shows none.
                ImageLoader.getInstance().displayImage(shopping.shops.get(position).images.isEmpty() ? null
                        : shopping.shops.get(position).images.get(0).getPath(),
                        holder.iv,imageOptions);
                holder.tvName.setText(shopping.shops.get(position).getName());
                holder.tvSubName.setText(shopping.shops.get(position).getSubName());
                holder.tvLikeCount.setText(String.valueOf(shopping.shops.get(position).getLikeCount())+"赞");
                // LatLng takes latitude first, so the shop's coordinateY is used as latitude and
                // coordinateX as longitude, matching the user's latitude and longitude order. The
                // distance that follows is handled in meters.
                double dis= DistanceUtil.getDistance(new LatLng(shopping.shops.get(position).getCoordinateY(),shopping.shops.get(position).getCoordinateX()),
                        new LatLng(UserSomething.user.getLatitude(),UserSomething.user.getLongitude()));
                String strDis;
                // The cast drops the fraction: 500.9 becomes 500, which still shows "<500m".
                int distance=(int)dis;
                // Any distance above 10000000 shows fixed text instead of a number.
                if (distance>10000000){
                    strDis="无法获得位置";
                }else if (distance<=500){
                    strDis="<500m";
                }else {
                    // Integer division after adding 499 rounds to the nearest kilometer with
                    // halves rounded down: 501 gives 1km, 1500 gives 1km, 1501 gives 2km.
                    strDis=String.valueOf((distance+499)/1000)+"km";
                }
                holder.tvDis.setText(String.valueOf(strDis));
                // Wraps the average price in a currency prefix and a per-person suffix, for
                // example 35 becomes "￥ 35/人".
                holder.tvPrice.setText("￥ "+String.valueOf(shopping.shops.get(position).getAvgPrice())+"/人");

                return view;
            }
        };
        // The adapter is attached only after it is built, since the list needs it for getCount and
        // getView.
        lv.setAdapter(adapter);


        return view;
    }
}
