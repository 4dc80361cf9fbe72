/*
 * A two-pane screen. One pane is a web page whose address comes back from UserSomething.getAbout,
 * and the other is a feedback form sent through UserSomething.sendYijianfankui. Two buttons switch
 * between the panes. initUI runs before getAbout is requested, so the web view already exists when
 * the result arrives.
 */
package com.dorlenia.suixinguang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

public class AboutUsActivity extends BaseActivity {

	ImageButton btnBack;
	Button btnGuanyuwomen,btnYijianfangkui;
	EditText etYijian;
	Button btnSend;
	LinearLayout llYijianfangkui;
	WebView wvQiyejieshao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initUI();
		// On result code 0 the message is treated as a URL and loaded into the web view. Any other
		// code leaves the page blank and shows nothing to the user.
		UserSomething.getAbout(new FinishLoading() {
			
			@Override
			public void result(int resultCode, String message) {
				if(resultCode==0){
					// Uses a cached copy of the page even if it is stale, and goes to the network
					// only when nothing is cached.
					wvQiyejieshao.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					wvQiyejieshao.loadUrl(message);
				}
			}
		});
	}

	private void initUI(){
		btnBack = (ImageButton)findViewById(R.id.btn_activity_about_us_back);
		btnGuanyuwomen = (Button)findViewById(R.id.btn_activity_about_us_qiyejieshao);
		btnYijianfangkui = (Button)findViewById(R.id.btn_activity_about_us_yijianfangkui);
		etYijian = (EditText)findViewById(R.id.et_activity_about_us);
		btnSend = (Button)findViewById(R.id.btn_activity_about_us_send);
		llYijianfangkui = (LinearLayout)findViewById(R.id.ll_activity_about_us);
		wvQiyejieshao = (WebView)findViewById(R.id.wv_activity_about_us);
		// The button of the visible pane is disabled so it reads as the current tab. The hidden
		// pane uses INVISIBLE, so it keeps its layout space.
		btnGuanyuwomen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnGuanyuwomen.setEnabled(false);
				btnYijianfangkui.setEnabled(true);
				wvQiyejieshao.setVisibility(View.VISIBLE);
				llYijianfangkui.setVisibility(View.INVISIBLE);
			}
		});
		btnYijianfangkui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnGuanyuwomen.setEnabled(true);
				btnYijianfangkui.setEnabled(false);
				llYijianfangkui.setVisibility(View.VISIBLE);
				wvQiyejieshao.setVisibility(View.INVISIBLE);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked. Empty text shows a prompt and sends nothing.
				if(etYijian.getText().toString().length()==0){
					Toast.makeText(AboutUsActivity.this,"请输入您的意见", Toast.LENGTH_SHORT).show();
				}else{
					UserSomething.sendYijianfankui(etYijian.getText().toString(), new FinishLoading() {
						
						@Override
						public void result(int resultCode, String message) {
							// The server message is shown for every result code. The typed text is
							// left in the field.
							Toast.makeText(AboutUsActivity.this,message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		// performClick runs the listener at once, so the screen opens on the web page pane.
		btnGuanyuwomen.performClick();
	}
	
}
