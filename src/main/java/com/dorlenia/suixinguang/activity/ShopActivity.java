/*
 * Shows one shop: it reads the shop id from the launching intent and loads the shop through
 * OneShop. When the load succeeds, it fills the header and adds the instruction fragment to the
 * frame. One toggle switches the frame between the instruction and products fragments by showing
 * and hiding them, and a second toggle sends like or unlike requests through UserSomething. The
 * header buttons close the screen, open the shop address in a map, and open a popup menu that
 * saves the shop as a favor or shares the app. The oneShop and shopID fields are public, so other
 * classes can reach the loaded shop and its id.
 */
package com.dorlenia.suixinguang.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.OneShop;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.dorlenia.suixinguang.fragment.OneShopInstructionFragment;
import com.dorlenia.suixinguang.fragment.OneShopProductionsFragment;

public class ShopActivity extends BaseActivity {
    /**
     * Filled by getOneShop. The switch listener treats a null shop field as not loaded yet.
     */
    public OneShop oneShop = new OneShop();
    /**
     * Taken from the "shop_id" extra, and 0 when the extra is missing. It is sent as the item id
     * in the favor and like requests.
     */
    public int shopID;
    FrameLayout frameLayout;
    Button btnGo;
    ImageButton btnBack;
    ImageButton btnMenu;
    ToggleButton tbSwitch;
    ToggleButton tbFavor;
    /**
     * Each fragment is created lazily, at most once, and after that it is only shown or hidden.
     */
    OneShopInstructionFragment oneShopInstructionFragment;
    OneShopProductionsFragment oneShopProductionsFragment;
    FragmentManager fm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments read the loaded shop, so after a recreation they are not restored; the
        // load below and the switch add them anew.
        super.onCreate(null);
        setContentView(R.layout.activity_shop);

        fm = getFragmentManager();
        Intent intent = getIntent();
        shopID = intent.getIntExtra("shop_id", 0);

        btnGo = (Button) findViewById(R.id.btn_activity_shop_go);
        btnGo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tries a geo query for the address first. If startActivity throws, for instance
                // when no app handles geo URIs, the same address opens as a web geocoder page in
                // the browser instead.
                try {
                    Uri mUri = Uri.parse("geo:0,0?q=" + oneShop.shop.getAddress());
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                } catch (Exception e) {
                    Uri mUri = Uri
                            .parse("http://api.map.baidu.com/geocoder?address=" + oneShop.shop.getAddress() + "&output=html");
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                }
            }

        });
        btnBack = (ImageButton) findViewById(R.id.btn_activity_shop_back);
        btnMenu = (ImageButton) findViewById(R.id.btn_activity_shop_menu);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopActivity.this.finish();
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup view and window are built on every menu tap, and nothing keeps the
                // previous one.
                final View view = getLayoutInflater().inflate(R.layout.view_activity_shop_pop_filter, null);
                LinearLayout llShoucang = (LinearLayout) view.findViewById(R.id.ll_activity_shop_popview_shoucang);
                LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_activity_shop_popview_share);
                //创建类似下拉列表的对话框,宽度和高度
                final PopupWindow popupWindow = new PopupWindow(view, dip2px(ShopActivity.this, 122), dip2px(ShopActivity.this, 112));

                llShoucang.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saves the shop under the "favor" kind with type 1, passing the id as a
                        // string and the other three arguments as null. The server's message is
                        // toasted whatever the result code is.
                        UserSomething.setFavor("favor", 1, ShopActivity.this.shopID + "", null, null, null, new FinishLoading() {
                            @Override
                            public void result(int resultCode, String message) {
                                Toast.makeText(ShopActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The popup is dismissed at once, without waiting for the reply, so the
                        // toast can appear after the popup is gone.
                        popupWindow.dismiss();
                    }

                });
                llShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopActivity.this.showShare();
                        popupWindow.dismiss();
                    }
                });
                popupWindow.setTouchable(true);
                //设置点击区域外可以消失
                popupWindow.setOutsideTouchable(true);
                // PopupWindow relies on a background drawable to handle outside touches, so an
                // empty one is set.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                //显示下拉窗
                popupWindow.showAsDropDown(v);
            }
        });

        // The header and the first fragment both wait for a successful load; the instruction
        // fragment is added then, unless the switch already shows the products. On failure only a
        // toast appears, and the frame stays empty until the switch is turned to the products.
        oneShop.getOneShop(shopID, new FinishLoading() {
            @Override
            public void result(int resultCode, String message) {
                if(resultCode == 0){
                    UpdateUI();
                    frameLayout = (FrameLayout) findViewById(R.id.fl_activity_shop_layout);
                    // tbSwitch is assigned later in onCreate, so this check relies on the reply
                    // arriving after onCreate has returned.
                    if(oneShopInstructionFragment == null && !tbSwitch.isChecked()){
                        oneShopInstructionFragment = new OneShopInstructionFragment();
                        fm.beginTransaction().add(R.id.fl_activity_shop_layout, oneShopInstructionFragment).commit();
                    }
                } else {
                    Toast.makeText(ShopActivity.this, "网络貌似出现了故障", Toast.LENGTH_SHORT).show();
                }

            }
        });


        tbSwitch = (ToggleButton) findViewById(R.id.btn_activity_shop_switch);
        // Fragments are shown and hidden rather than replaced, so each is created once and keeps
        // its state. Checked shows products; unchecked shows the instruction, which needs the
        // loaded shop.
        tbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change uses one transaction, which shows or adds the chosen fragment and
                // hides the other in the same commit.
                FragmentTransaction ft = fm.beginTransaction();
                if (isChecked) {
                    if(oneShopProductionsFragment != null){
                        ft.show(oneShopProductionsFragment);
                    }else {
                        oneShopProductionsFragment = new OneShopProductionsFragment();
                        // The first turn to products adds this fragment to the same frame, while
                        // the instruction fragment, if it exists, is hidden rather than removed.
                        ft.add(R.id.fl_activity_shop_layout, oneShopProductionsFragment);
                    }
                    if(oneShopInstructionFragment != null){
                        ft.hide(oneShopInstructionFragment);
                    }
                    ft.commit();

                } else {

                    if(oneShopInstructionFragment != null){
                        ft.show(oneShopInstructionFragment);
                    }else if (oneShop.shop != null) {
                        oneShopInstructionFragment = new OneShopInstructionFragment();
                        ft.add(R.id.fl_activity_shop_layout, oneShopInstructionFragment);
                    }
                    if(oneShopProductionsFragment != null){
                        ft.hide(oneShopProductionsFragment);
                    }
                    ft.commit();

                }

            }
        });

        tbFavor = (ToggleButton) findViewById(R.id.toggle_activity_shop_favor);
        tbFavor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every state change, including the one UpdateUI makes from the loaded
                // shop, so that change sends a request too.
                if (isChecked){
                    UserSomething.setFavor("like", 1, String.valueOf(shopID), null, null, null, new FinishLoading() {
                        @Override
                        public void result(int resultCode, String message) {
                            // The result code is not read. Setting the state the button already
                            // has does not call the listener again.
                            tbFavor.setChecked(true);
                        }
                    });
                }else {
                    UserSomething.deleteFavor("like", 1, String.valueOf(shopID), null, null, null, new FinishLoading() {
                        @Override
                        public void result(int resultCode, String message) {
                            tbFavor.setChecked(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs a loaded shop, because it reads oneShop.shop directly. Setting tbFavor here calls its
     * listener whenever the state changes.
     */
    private void UpdateUI(){
        TextView tvName = (TextView) findViewById(R.id.txt_activity_shop_maintitle);
        tvName.setText(oneShop.shop.getName());

        TextView tvSubName = (TextView) findViewById(R.id.txt_activity_shop_subtitle);
        tvSubName.setText(oneShop.shop.getSubName());

        TextView tvFavor = (TextView) findViewById(R.id.txt_activity_shop_favor);
        // Shows the like count followed by a fixed suffix, so a count of 12 becomes "12赞".
        tvFavor.setText(oneShop.shop.getLikeCount() + "赞");

        if(oneShop.shop.isLike()){
            tbFavor.setChecked(true);
        } else {
            tbFavor.setChecked(false);
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For example,
     * 122 dp at density 2.75 is 335.5 + 0.5, giving 336.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px, with the same rounding: 245 px at density 1.5 is 163.33 + 0.5, giving
     * 163.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Initializes the share SDK on each call, then opens its one-key share panel. The title, text,
     * image and link are fixed values, and none of them depends on the current shop.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("随心逛APP");
        oks.setText("请点击下载，陪你逛起来！");
        oks.setImageUrl("http://203.0.113.1/sxg.jpg");
        oks.setUrl("http://203.0.113.1");
        // 启动分享GUI
        oks.show(this);
    }

}
