/*
 * Shows one shop's introduction: a cover, up to three tags, text details, an image gallery and a
 * horizontal list, plus a pop-up for reporting corrections. The shop data is not loaded here but
 * taken from the hosting ShopActivity's oneShop field, so this fragment only works inside that
 * activity and that field must be filled before onCreateView runs. onCreateView builds the image
 * options first, because UpdateUI passes them to every image load, then takes oneShop, then fills
 * the views. Each correction button sends its own code with the shop id through
 * UserSomething.woyaojiucuo, and the callback shows the returned message and closes the pop-up.
 */
package com.dorlenia.suixinguang.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.OneShop;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 介绍页面
 */
public class OneShopInstructionFragment extends Fragment{

    HorizontalListView lv;
    Button btnWoyaojiucuo;

    /**
     * Shared by the cover and gallery loads: memory and disk caching, RGB_565 bitmaps that use
     * half the memory of ARGB_8888, and an icon shown while an image loads.
     */
    DisplayImageOptions imageOptions;
    /**
     * The correction buttons read oneShop.shop when tapped, not when they are built.
     */
    OneShop oneShop;

    /**
     * Always reports 20 rows, each a fresh 50-by-50 TextView showing its position from 0 to 19;
     * convertView is never reused.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 20;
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
            TextView tv = new TextView(getActivity());
            tv.setText(String.valueOf(position));
            tv.setHeight(50);
            tv.setWidth(50);
            return tv;
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before UpdateUI runs because every displayImage call there passes these options.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_main_activity_shopping_enabled).build();
        View view = inflater.inflate(R.layout.fragment_oneshop_shopinstruction,container,false);

        btnWoyaojiucuo = (Button) view.findViewById(R.id.btn_fragment_oneshop_woyaojiucuo);
        btnWoyaojiucuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with a null parent because a PopupWindow, not a view group, hosts it;
                // each tap builds a new pop-up with new listeners.
                View view = getActivity().getLayoutInflater().inflate(R.layout.view_fragment_oneshop_pop_woyaojiucuo,null);
                Button btnAddress = (Button) view.findViewById(R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_address);
                Button btnPhone = (Button) view.findViewById(R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_phone);
                Button btnShop = (Button) view.findViewById(R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_shop);
                Button btnShopState = (Button) view.findViewById(R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_shopstate);
                Button btnCancel = (Button) view.findViewById(R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_cancel);
                // Full screen width, with the height wrapped to the buttons.
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends this button's code with the shop id as a string and two null
                        // arguments. The toast and the dismiss happen only in the callback, so the
                        // pop-up stays open until the request reports back, whatever resultCode
                        // is.
                        UserSomething.woyaojiucuo("102", String.valueOf(oneShop.shop.getId()),null,null,new FinishLoading() {
                            @Override
                            public void result(int resultCode, String message) {
                                Toast.makeText(v.getContext(),message,Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
                btnPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same request as the address button; among the four buttons only the code
                        // in the first argument differs.
                        UserSomething.woyaojiucuo("101", String.valueOf(oneShop.shop.getId()),null,null,new FinishLoading() {
                            @Override
                            public void result(int resultCode, String message) {
                                Toast.makeText(v.getContext(),message,Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
                btnShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSomething.woyaojiucuo("103", String.valueOf(oneShop.shop.getId()),null,null,new FinishLoading() {
                            @Override
                            public void result(int resultCode, String message) {
                                Toast.makeText(v.getContext(),message,Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
                btnShopState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSomething.woyaojiucuo("105", String.valueOf(oneShop.shop.getId()),null,null,new FinishLoading() {
                            @Override
                            public void result(int resultCode, String message) {
                                Toast.makeText(v.getContext(),message,Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                    }
                });

                // Cancel closes the pop-up without sending anything.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // Outside touches plus a non-null background let a tap outside the pop-up dismiss
                // it; on older Android versions a PopupWindow without a background drawable
                // ignores outside touches.
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Shown against the bottom edge with zero x and y offsets.
                popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
            }
        });
        // Must come before UpdateUI, which reads oneShop.shop; the cast throws ClassCastException
        // if any other activity hosts this fragment.
        oneShop = ((ShopActivity)getActivity()).oneShop;
        UpdateUI(view);

        // The horizontal list gets the fixed 20-row adapter declared above.
        lv = (HorizontalListView) view.findViewById(R.id.lv_fragment_oneshop_friendlist);
        lv.setAdapter(adapter);
        return view;
    }

    /**
     * Fills the page from oneShop.shop. Images index 0 is used as the cover and the rest go to the
     * gallery; a shop without images gets no cover.
     */
    private void UpdateUI(View view){
        ImageView imageCover = (ImageView) view.findViewById(R.id.img_fragment_oneshop_cover);
        ImageLoader.getInstance().displayImage(oneShop.shop.images.isEmpty() ? null : oneShop.shop.images.get(0).getPath(),imageCover,imageOptions);

        TextView[] tvShopTags = new TextView[3];
        tvShopTags[0] = (TextView)view.findViewById(R.id.tv_fragment_oneshop_shoptaga);
        tvShopTags[1] = (TextView)view.findViewById(R.id.tv_fragment_oneshop_shoptagb);
        tvShopTags[2] = (TextView)view.findViewById(R.id.tv_fragment_oneshop_shoptagc);
        // Tags arrive as one comma-separated string and only the first three are used; for example
        // "a,b,c,d" sets a, b and c and drops d, while "a" sets only the first label and leaves
        // the other two with their layout text.
        String[] tags = oneShop.shop.getTags().split(",");
        for (int i=0;i<tags.length && i<3;i++) {
            tvShopTags[i].setText(tags[i]);
        }

        TextView tvActivity = (TextView) view.findViewById(R.id.tv_fragment_oneshop_shop_acitivity);
        tvActivity.setText(oneShop.shop.getActivities());

        TextView tvSpec = (TextView) view.findViewById(R.id.tv_fragment_oneshop_shop_specilize);
        tvSpec.setText(oneShop.shop.getSpec());

        TextView tvTime = (TextView)view.findViewById(R.id.tv_fragment_oneshop_shop_time);
        tvTime.setText(oneShop.shop.getOpenTime());

        TextView tvPrice = (TextView) view.findViewById(R.id.tv_fragment_oneshop_shop_price);
        // The average price is shown as its plain numeric string, with no currency sign or
        // formatting.
        tvPrice.setText(String.valueOf(oneShop.shop.getAvgPrice()));

        TextView tvPhone = (TextView) view.findViewById(R.id.tv_fragment_oneshop_shop_phone);
        tvPhone.setText(oneShop.shop.getTelephone());

        TextView tvAddress = (TextView) view.findViewById(R.id.tv_fragment_oneshop_shop_address);
        tvAddress.setText(oneShop.shop.getAddress());

        // Ten gallery slots; slot k shows image k+1, since image 0 is the cover.
        ImageView[] iv = new ImageView[10];
        iv[0] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imga);
        iv[1] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgb);
        iv[2] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgc);
        iv[3] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgd);
        iv[4] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imge);
        iv[5] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgf);
        iv[6] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgg);
        iv[7] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgh);
        iv[8] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgi);
        iv[9] = (ImageView)view.findViewById(R.id.im_fragment_oneshop_imgj);
        // Starts at 1 to skip the cover, and i<11 caps the gallery at ten images to fit the array.
        // For example, with 4 images, images 1 to 3 go to slots 0 to 2 and those slots become
        // visible, while slots 3 to 9 keep the visibility set in the layout.
        for (int i=1;i<oneShop.shop.images.size() && i<11;i++) {
            ImageLoader.getInstance().displayImage(oneShop.shop.images.get(i).getPath(),iv[i-1],imageOptions);
            iv[i-1].setVisibility(View.VISIBLE);
        }
    }
}
