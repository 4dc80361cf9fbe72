/*
 * Shows one pick, chosen by the int extra "id", as HTML in a WebView once Choicing has loaded it,
 * and offers a dropdown menu for it. The load is asynchronous: getOneChoiness calls back with a
 * result code, and on code 0 the content is read from choicing.choiceness. The menu popup is built
 * anew on each tap. It can open the related store in ShopActivity, save the pick as a favorite
 * through UserSomething, or share through ShareSDK's one-key share dialog. The store entry reads
 * the same choicing.choiceness, so it depends on the load having finished.
 */
package com.dorlenia.suixinguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.Choicing;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

public class OneChoicenessAcitivity extends BaseActivity {

	private ImageButton btnBack;
	private ImageButton btnMenu;
	private Choicing choicing;
	private int choinessId;
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_one_choiceness);
		btnBack = (ImageButton) findViewById(R.id.btn_activity_one_choiceness_back);
		btnMenu = (ImageButton) findViewById(R.id.btn_activity_one_choiceness_menu);
		// Without the extra the id is 0, and that 0 is still passed to getOneChoiness and to the
		// favorite request.
		choinessId = getIntent().getIntExtra("id", 0);
		wv = (WebView) findViewById(R.id.wv_activity_one_choiceness);
		// Cached resources are used whenever present, even if expired; only misses go to the
		// network.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		choicing = new Choicing();
		choicing.getOneChoiness(choinessId, new FinishLoading() {

			@Override
			public void result(int resultCode, String message) {
				// With a null base URL, relative links in the content resolve against about:blank.
				// A failed load leaves choiceness unset and the page empty.
				if (resultCode == 0) wv.loadDataWithBaseURL(null, choicing.choiceness.getContent(),
						"text/html", "utf-8", null);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OneChoicenessAcitivity.this.finish();
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				View view = getLayoutInflater().inflate(
						R.layout.view_activity_choiness_pop, null);
				LinearLayout llGoShop = (LinearLayout) view
						.findViewById(R.id.ll_activity_choiness_popview_gotoshop);
				LinearLayout llShoucang = (LinearLayout) view
						.findViewById(R.id.ll_activity_choiness_popview_shoucang);
				LinearLayout llShare = (LinearLayout) view
						.findViewById(R.id.ll_activity_choiness_popview_share);
				// Size is 122 by 152 dp turned into pixels; at density 2.0 that is 244 by 304.
				final PopupWindow popupWindow = new PopupWindow(view,
						dip2px(OneChoicenessAcitivity.this, 122),
						dip2px(OneChoicenessAcitivity.this, 152));
				llGoShop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A related store id of 0, or a pick that did not load, means there is no
						// store. The tap then does nothing and the popup stays open.
						if (choicing.choiceness != null && choicing.choiceness.getRelatedStoreID() != 0) {
							Intent intent = new Intent(
									OneChoicenessAcitivity.this,
									ShopActivity.class);
							// ShopActivity receives the store id under the key shop_id.
							intent.putExtra("shop_id", choicing.choiceness.getRelatedStoreID());
							OneChoicenessAcitivity.this.startActivity(intent);
							popupWindow.dismiss();
						}
					}
				});
				llShoucang.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The pick's id goes in as a string in the sixth argument; the other
						// arguments are fixed values or null.
						UserSomething.setFavor("favor", 3, null, null, null,
								String.valueOf(choinessId),
								new FinishLoading() {

									@Override
									public void result(int resultCode,
											String message) {
										Toast.makeText(
												OneChoicenessAcitivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
										// The toast shows the returned message and the popup
										// closes whatever the result code is.
										popupWindow.dismiss();
									}
								});
					}
				});
				llShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the other entries, this one leaves the popup open while the share
						// dialog appears.
						showShare();
					}
				});
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// On older Android releases a PopupWindow closes on outside touches only when it
				// has a background, so an empty drawable is set.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// The popup drops down below the menu button that was tapped.
				popupWindow.showAsDropDown(v);
			}
		});

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Example: density 1.5 and 122 dp give 122 * 1.5 + 0.5 = 183.5, truncated to 183. The
		// added 0.5 rounds positive values to the nearest pixel.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding: 244 px at density 2.0 give 122 + 0.5 = 122.5,
		// truncated to 122.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private void showShare() {
		// The SDK is initialized on each share tap, before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// The shared title, text, image and link are fixed and do not depend on the pick being
		// shown.
		oks.setTitle("随心逛APP");
		String content = "请点击下载，陪你逛起来！";
		oks.setText(content);
		oks.setImageUrl("http://203.0.113.10/sxg.jpg");

		oks.setUrl("http://203.0.113.10");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

			}
		});
		oks.show(this);
	}
}
