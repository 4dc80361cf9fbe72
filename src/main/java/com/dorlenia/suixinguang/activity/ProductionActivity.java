/*
 * Shows the detail page for either a person or a product, chosen by the "category" intent extra,
 * and loads the record named by the "id" extra without blocking. When the loader reports success,
 * the callback fills one shared set of title, label, value and image views, so the two branches
 * differ only in which getters and captions they use. The first image goes to the large view and
 * later images go to up to five thumbnail slots. The menu button opens a small popup whose two
 * rows either send a favourite request for the same category and id or open a fixed share sheet.
 */
package com.dorlenia.suixinguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.OnePerson;
import com.dorlenia.suixinguang.dao.OneProduction;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductionActivity extends BaseActivity {

    TextView tvTitle;
    TextView tvSubtitle;
    ImageView ivMain;
    TextView tvTaga;
    TextView tvTagb;
    TextView tvTagc;
    TextView tvNameSign;
    TextView tvName;
    TextView tvStockSign;
    TextView tvStock;
    TextView tvPrice;
    TextView tvSpecial;
    /**
     * Thumbnail slots: image index i of the record (i from 1) is drawn into slot i-1, so slots 0
     * to 4 hold images 1 to 5.
     */
    ImageView[] ivArray=new ImageView[5];
    ImageButton btnBack;
    ImageButton btnMenu;


    /**
     * Built once in onCreate and shared by the main image and every thumbnail load.
     */
    DisplayImageOptions imageOptions;
    /**
     * Read from the intent in onCreate and read again by the favourite action, which maps it to
     * the request type.
     */
    String category;
    int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production);

        tvTitle=(TextView)findViewById(R.id.txt_activity_production_maintitle);
        tvSubtitle=(TextView)findViewById(R.id.txt_activity_production_subtitle);
        ivMain=(ImageView)findViewById(R.id.img_activity_production_main);
        tvTaga=(TextView)findViewById(R.id.txt_activity_production_taga);
        tvTagb=(TextView)findViewById(R.id.txt_activity_production_tagb);
        tvTagc=(TextView)findViewById(R.id.txt_activity_production_tagc);
        tvNameSign=(TextView)findViewById(R.id.txt_activity_production_name_sign);
        tvName=(TextView)findViewById(R.id.txt_activity_production_name);
        tvStockSign=(TextView)findViewById(R.id.txt_activity_production_stock_sign);
        tvStock=(TextView)findViewById(R.id.txt_activity_production_stock);
        tvPrice=(TextView)findViewById(R.id.txt_activity_production_price);
        tvSpecial=(TextView)findViewById(R.id.txt_activity_production_special);
        ivArray[0]=(ImageView)findViewById(R.id.img_activity_production_one);
        ivArray[1]=(ImageView)findViewById(R.id.img_activity_production_two);
        ivArray[2]=(ImageView)findViewById(R.id.img_activity_production_three);
        ivArray[3]=(ImageView)findViewById(R.id.img_activity_production_fore);
        ivArray[4]=(ImageView)findViewById(R.id.img_activity_production_five);
        btnBack=(ImageButton)findViewById(R.id.btn_activity_production_back);
        btnMenu=(ImageButton)findViewById(R.id.btn_activity_production_menu);
        // Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4
        // for ARGB_8888; the placeholder icon shows until a load finishes.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_main_activity_shopping_enabled)
                .build();
        Intent intent=getIntent();
        category=intent.getStringExtra("category");
        // Falls back to -1 when the intent carries no "id" extra.
        id=intent.getIntExtra("id",-1);
        // Only the exact string "人" selects the person branch; every other category value takes
        // the product branch.
        if(category.equals("人")){//如果是人的资料显示
            final OnePerson onePerson=new OnePerson();
            // The callback reads the loaded record from the loader's person field, not from its
            // arguments; on a non-zero result nothing is filled and the views keep their layout
            // defaults.
            onePerson.getPerson(id, new FinishLoading() {
                @Override
                public void result(int resultCode, String message) {
                    if(resultCode==0){//成功
                        tvTitle.setText(onePerson.person.getName());
                        tvSubtitle.setText(onePerson.person.getTitle());
                        // The first image, if any, goes to the main view, so the thumbnail loop
                        // below starts at index 1.
                        ImageLoader.getInstance().displayImage(onePerson.person.images.isEmpty() ? null : onePerson.person.images.get(0).getPath(),ivMain,imageOptions);
                        // The product's name and stock rows are reused here: their captions change
                        // and the stock value row shows the person's title.
                        tvNameSign.setText("店长");
                        tvName.setText(onePerson.person.getName());
                        tvStockSign.setText("昵称");
                        tvStock.setText(onePerson.person.getTitle());
                        tvPrice.setText(String.valueOf(onePerson.person.getPrice()));
                        tvSpecial.setText(onePerson.person.getSpecialty());
                        // Example: with 3 images, image 0 is in the main view and images 1 and 2
                        // go to slots 0 and 1, which become visible; slots 2 to 4 keep their
                        // layout visibility.
                        for(int i=1;i<onePerson.person.images.size();i++){
                            ImageLoader.getInstance().displayImage(onePerson.person.images.get(i).getPath(),ivArray[i-1],imageOptions);
                            ivArray[i-1].setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }else {//如果是产品显示
            final OneProduction oneProduction=new OneProduction();
            // Same flow as the person branch, but reading the product field, its category as the
            // subtitle and its intro as the special text.
            oneProduction.getProduction(id, new FinishLoading() {
                @Override
                public void result(int resultCode, String message) {
                    if(resultCode==0){//成功
                        tvTitle.setText(oneProduction.production.getName());
                        tvSubtitle.setText(oneProduction.production.getCategory());
                        ImageLoader.getInstance().displayImage(oneProduction.production.images.isEmpty() ? null : oneProduction.production.images.get(0).getPath(),ivMain,imageOptions);
                        tvNameSign.setText("宝贝");
                        tvName.setText(oneProduction.production.getName());
                        tvStockSign.setText("库存");
                        tvStock.setText(oneProduction.production.getStock());
                        tvPrice.setText(String.valueOf(oneProduction.production.getPrice()));
                        tvSpecial.setText(oneProduction.production.getIntro());
                        for(int i=1;i<oneProduction.production.images.size();i++){
                            ImageLoader.getInstance().displayImage(oneProduction.production.images.get(i).getPath(),ivArray[i-1],imageOptions);
                            ivArray[i-1].setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        //注册监听器
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The popup and its listeners are built again on every tap of the menu button.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = getLayoutInflater().inflate(
                        R.layout.view_activity_shop_pop_filter, null);
                LinearLayout llShoucang=(LinearLayout)contentView.findViewById(R.id.ll_activity_shop_popview_shoucang);
                LinearLayout llShare=(LinearLayout)contentView.findViewById(R.id.ll_activity_shop_popview_share);
                // 创建一个PopupWindow实例,指定宽度和高度
                final PopupWindow popupWindow = new PopupWindow(contentView,dip2px(ProductionActivity.this,122),dip2px(ProductionActivity.this,112)  );
                llShoucang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type;
                        // The favourite request type follows the same "人" test as the display
                        // branch.
                        if(category.equals("人")){
                            type = "people";
                        }else {
                            type ="products";
                        }
                        // The server's message is shown as a toast whatever the result code is.
                        UserSomething.setFavor("favor",2,null,type,String.valueOf(id),null,new FinishLoading(){
                            @Override
                            public void result(int resultCode, String message) {
                                Toast.makeText(ProductionActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The popup closes at once, without waiting for the favourite reply.
                        popupWindow.dismiss();
                    }
                });
                llShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShare();
                        popupWindow.dismiss();
                    }
                });
                // 设置PopupWindow的背景
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Anchored just below the tapped menu button.
                popupWindow.showAsDropDown(v);
            }

        });
    }
    /**
     * Converts dp to pixels by rounding to the nearest integer for positive values: at density
     * 1.5, 122 dp gives 183 + 0.5 = 183.5, which truncates to 183.
     */
    public static int dip2px (Context context, float  dipValue ) {
        float  scale = context.getResources().getDisplayMetrics().density;
        return  (int ) (dipValue * scale + 0.5f );
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static  int px2dip (Context context, float  pxValue ) {
        // Example: 300 px at density 2.0 gives 150 + 0.5 = 150.5, which truncates to 150 dp.
        float  scale = context.getResources().getDisplayMetrics().density;
        return  (int ) (pxValue / scale + 0.5f );
    }
    /**
     * Initialises ShareSDK on each call and shares a fixed title, text, image and link, none of
     * which depend on the item shown.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("随心逛APP");
        // text是分享文本
        oks.setText("请点击下载，陪你逛起来！");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://203.0.113.10/sxg.jpg");
        // url是分享的链接
        oks.setUrl("http://203.0.113.10");

        // The callback is empty, so every platform gets the parameters set above unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            }
        });

// 启动分享GUI
        oks.show(this);
    }

}
