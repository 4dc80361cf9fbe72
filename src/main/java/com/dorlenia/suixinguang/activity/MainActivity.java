/*
 * Home screen with three tab fragments in one container, switched by three buttons. Fragments are
 * shown and hidden rather than replaced, so each keeps its state. Tags let them be found again
 * after recreation. On start it asks for the server version and, if that is higher, offers to
 * download and install a new package. The first tab opens only after Location reports coordinates.
 * The filter popup changes ShoppingFragment's sort field and category and reloads its list.
 * ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.dorlenia.suixinguang.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.dorlenia.suixinguang.fragment.MineFragment;
import com.dorlenia.suixinguang.fragment.RecommandFragment;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;
import com.dorlenia.suixinguang.util.DownloadManager;
import com.dorlenia.suixinguang.util.Location;
import com.dorlenia.suixinguang.util.LocationOK;

import java.io.File;

public class MainActivity extends BaseActivity {

	
	ImageButton btnShopping,btnFavor,btnPerson,btnFilter;
	TextView tvTitle;
	ShoppingFragment shoppingFragment;
	RecommandFragment recommandFragment;
	MineFragment mineFragment;
	FragmentManager fm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		UserSomething.getServerVersion(new FinishLoading() {
			
			@Override
			public void result(int resultCode, String message) {
				// Without an answer there is no server version to compare.
				if (resultCode != 0) return;
				String localVersion = UserSomething.getAppVersionName(MainActivity.this);
				// Each version string is parsed as one decimal number. For example, "1.10" becomes
				// 1.1 and so compares below "1.2".
				Double local = Double.valueOf(localVersion);
				Double server = Double.valueOf(UserSomething.version);
				if(server>local){
					// The outcome is stored in the static UserSomething.isNewVersionExist. The
					// dialog is offered only when the server version is strictly greater.
					UserSomething.isNewVersionExist = true;
					showUpdateDialog();
				}else{
					UserSomething.isNewVersionExist = false;
				}
			}
		});
		
		
		ShareSDK.initSDK(this);
		
		fm = this.getFragmentManager();
		// After a recreation the fragment manager brings back the tabs already opened.
		shoppingFragment = (ShoppingFragment) fm.findFragmentByTag("shopping");
		// This tag must match the one used when the fragment is added in the favor tab listener.
		// Both are spelled "reccommand".
		recommandFragment = (RecommandFragment) fm.findFragmentByTag("reccommand");
		mineFragment = (MineFragment) fm.findFragmentByTag("mine");
		initButtons();
		// The shopping tab is opened only from the location callback, so the container stays empty
		// until coordinates arrive. A repeat callback would only show the existing fragment again.
		new Location(MainActivity.this, new LocationOK() {
			
			@Override
			public void GetLocationData(double latitude, double longitude) {
				btnShopping.performClick();
			}
		});
	}
	
	
	private void initButtons() {
		tvTitle = (TextView)findViewById(R.id.tv_mainactivity_title);
		btnShopping = (ImageButton)findViewById(R.id.btn_mainactivity_shopping);
		btnShopping.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The disabled button marks the current tab. The filter button appears only on the
				// shopping tab.
				btnShopping.setEnabled(false);
				btnFavor.setEnabled(true);
				btnPerson.setEnabled(true);
				btnFilter.setVisibility(View.VISIBLE);
				tvTitle.setText("逛街");
				
				FragmentTransaction ft = fm.beginTransaction();
				// The fragment is created and added with its tag on first use and only shown
				// afterwards. The other tabs are hidden only if they exist. All changes are
				// committed together.
				if(shoppingFragment!=null){
					ft.show(shoppingFragment);
				}else{
					shoppingFragment = new ShoppingFragment();					
					ft.add(R.id.ll_mainactivity_fragment, shoppingFragment,"shopping");
				}
				if(recommandFragment!=null){
					ft.hide(recommandFragment);
				}
				if(mineFragment!=null){
					ft.hide(mineFragment);
				}
				ft.commit();
			}
		});
		btnFavor = (ImageButton)findViewById(R.id.btn_mainactivity_favor);
		btnFavor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnShopping.setEnabled(true);
				btnFavor.setEnabled(false);
				btnPerson.setEnabled(true);
				btnFilter.setVisibility(View.INVISIBLE);
				tvTitle.setText("推荐");
				
				FragmentTransaction ft = fm.beginTransaction();
				if(recommandFragment!=null){
					ft.show(recommandFragment);
				}else{
					recommandFragment = new RecommandFragment();					
					ft.add(R.id.ll_mainactivity_fragment, recommandFragment,"reccommand");
				}
				if(shoppingFragment!=null){
					ft.hide(shoppingFragment);
				}
				if(mineFragment!=null){
					ft.hide(mineFragment);
				}
				ft.commit();
			}
		});
		btnPerson = (ImageButton)findViewById(R.id.btn_mainactivity_person);
		btnPerson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnShopping.setEnabled(true);
				btnFavor.setEnabled(true);
				btnPerson.setEnabled(false);
				btnFilter.setVisibility(View.INVISIBLE);
				tvTitle.setText("我");
				
				FragmentTransaction ft = fm.beginTransaction();
				if(mineFragment!=null){
					ft.show(mineFragment);
				}else{
					mineFragment = new MineFragment();					
					ft.add(R.id.ll_mainactivity_fragment, mineFragment,"mine");
				}
				if(shoppingFragment!=null){
					ft.hide(shoppingFragment);
				}
				if(recommandFragment!=null){
					ft.hide(recommandFragment);
				}
				ft.commit();
			}
		});
		btnFilter = (ImageButton)findViewById(R.id.btn_mainactivity_filter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup opens only while the shopping tab is current, which is detected by its
				// button being disabled.
				if(btnShopping.isEnabled()==false)
				{
					// The fragment is fetched by its tag, so it must already have been added
					// through the shopping tab.
					final ShoppingFragment sf = (ShoppingFragment)getFragmentManager().findFragmentByTag("shopping");
					View view = getLayoutInflater().inflate(R.layout.view_activity_main_pop_filter, null);
					ToggleButton toggleButton = (ToggleButton)view.findViewById(R.id.btn_mainactivity_popview_switch);
					// Checked means sort by "like_count" and unchecked means "distance". The state
					// is set before the listener is attached, so this initial setChecked does not
					// trigger a reload.
					if(sf.shoppingSortBy.equals("like_count")){
						toggleButton.setChecked(true);
					}else{
						toggleButton.setChecked(false);
					}
					LinearLayout llBeauty = (LinearLayout)view.findViewById(R.id.ll_mainactivity_popview_beaty);
					LinearLayout llEat = (LinearLayout)view.findViewById(R.id.ll_mainactivity_popview_eat);
					LinearLayout llPlay = (LinearLayout)view.findViewById(R.id.ll_mainactivity_popview_play);
					LinearLayout llProduction = (LinearLayout)view.findViewById(R.id.ll_mainactivity_popview_production);
					LinearLayout llMore = (LinearLayout)view.findViewById(R.id.ll_mainactivity_popview_more);
					LinearLayout llAll = (LinearLayout)view.findViewById(R.id.ll_mainactivity_popview_all);
					// 121 by 264 dp, converted to pixels for the screen density.
					final PopupWindow popupWindow = new PopupWindow(view,dip2px(MainActivity.this,121), dip2px(MainActivity.this,264));
					
					toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								sf.shoppingSortBy = "like_count";
							}else{
								sf.shoppingSortBy = "distance";
							}
							
							
							// Clears the loaded shops and notifies the adapter before
							// setRefreshing, so no rows from the old criteria stay visible while
							// the list reloads. The popup stays open after a toggle.
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
						}
					});
					
					// Each category row stores its label in shoppingCategory ("*" for all),
					// repeats the same clear, notify and refresh steps, and then closes the popup.
					llBeauty.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sf.shoppingCategory = "爱美";
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
							popupWindow.dismiss();
						}
					});
					llEat.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sf.shoppingCategory = "爱吃";
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
							popupWindow.dismiss();
						}
					});
					llMore.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sf.shoppingCategory = "更多";
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
							popupWindow.dismiss();
						}
					});
					llPlay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sf.shoppingCategory = "爱玩";
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
							popupWindow.dismiss();
						}
					});
					llProduction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sf.shoppingCategory = "爱物";
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
							popupWindow.dismiss();
						}
					});
					llAll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sf.shoppingCategory = "*";
							sf.shopping.shops.clear();
							sf.adapter.notifyDataSetChanged();
							sf.lv.setRefreshing();
							popupWindow.dismiss();
						}
					});
					
					popupWindow.setTouchable(true);
					popupWindow.setOutsideTouchable(true);
					// Dismissal by an outside touch depends on a background drawable being set, so
					// an empty BitmapDrawable is supplied.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAsDropDown(v);
					
				}
			}
		});
		
	}
	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel. With
	 * density 1.5, 121 dp gives 181.5 + 0.5 = 182.
	 */
	public static int dip2px(Context context, float dipValue){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int)(dipValue * scale + 0.5f);
	}
	/**
	 * The inverse of dip2px with the same rounding. With density 2.0, 264 px gives 132 + 0.5 =
	 * 132.5, which truncates to 132.
	 */
	public static int px2dip(Context context, float pxValue){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int)(pxValue / scale + 0.5f);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the SDK started in onCreate before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	
	/**
	 * Confirming starts the download, and cancelling only closes the dialog. The new-version flag
	 * stays set either way.
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本升级");
		builder.setMessage("发现新的版本，是否升级？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The download runs on a new thread so the network does not block the UI. pd is shown first
	 * and handed to DownloadManager.getFileFromServer. Any exception closes the dialog and posts
	 * the failure toast through runOnUiThread, because toasts must be shown from the main thread.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {

			@Override
			public void run() {
				try {
					File file = DownloadManager.getFileFromServer(
							UserSomething.versionUrl, pd);
					// Waits three seconds after the download returns before starting the
					// installer.
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
	/**
	 * A VIEW intent with the package-archive MIME type and a file URI hands the downloaded file to
	 * the system's package installer.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
