/*
 * Resets a password using a mobile number, an SMS code and a new password. Requesting a code
 * starts a 60-second countdown. A Timer thread decrements the shared field time each second and
 * posts the value to a Handler on the main thread, which updates the label and ends the countdown
 * at zero. The confirm button sends the typed values along with the token held in
 * UserSomething.user. onDestroy stops any running timer.
 */
package com.dorlenia.suixinguang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity {

	EditText etMobile,etSmsCode,etNewPassword;
	TextView tvGetPassword;
	ImageButton btnBack;
	Button btnOK;
	
	int time=0;
	Timer tm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		etMobile = (EditText)findViewById(R.id.et_activity_forgetpassword_mobile);
		etSmsCode = (EditText)findViewById(R.id.et_activity_forgetpassword_sms_code);
		etNewPassword = (EditText)findViewById(R.id.et_activity_forgetpassword_new_password);
		tvGetPassword = (TextView)findViewById(R.id.tv_activity_forgetpassword_get_sms_code);
		btnBack = (ImageButton)findViewById(R.id.btn_activity_forgetpassword_back);
		btnOK = (Button)findViewById(R.id.btn_activity_forgetpassword_ok);
		
		// Shows the remaining countdown seconds and re-enables the button at zero
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Trace: time is set to 60 and the first run has no delay, so 59 is posted at once
				// and replaces the "60" text. About 59 seconds later 0 arrives and the countdown
				// stops.
				if(msg.what == 0){
					tm.cancel();
					tvGetPassword.setText("获取验证码");
					tvGetPassword.setEnabled(true);
				}else{
					tvGetPassword.setText(String.valueOf(msg.what));
				}
			}
		};
		
		tvGetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String strMobile = etMobile.getText().toString();
				// Only the length is checked, and it must be exactly 11 characters. The content is
				// not validated here.
				if(strMobile.length()!=11){
					Toast.makeText(ForgetPasswordActivity.this, "手机号码格式不对", Toast.LENGTH_SHORT).show();
				}else{
					UserSomething.sendSMS(strMobile, 1, new FinishLoading() {
						
						@Override
						public void result(int resultCode, String message) {
							// The countdown starts only when the request succeeds, so on failure
							// the user can tap again right away.
							if(resultCode==0){
								tvGetPassword.setEnabled(false);
								tvGetPassword.setText("60");
								// Any earlier timer is cancelled first, so two tasks never
								// decrement the same counter twice a second.
								if(tm != null) tm.cancel();
								tm = new Timer();
								time = 60;
						        tm.schedule(new TimerTask(){
						                   @Override
						                   public void run(){
						                	Message msg = new Message();
						                	// time is written on the timer thread. msg.what
						                	// carries the value so that the handler does not read
						                	// the field itself.
						                	time = time-1;
						                	msg.what=time;
						                	handler.sendMessage(msg);                   
						                  }        
						        }, 0, 1000);
							}
							// The server message is shown for both success and failure.
							Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The token is read from UserSomething.user at click time. No field is checked
				// locally before sending.
				UserSomething.userResetPassword(etMobile.getText().toString(), etNewPassword.getText().toString(), etSmsCode.getText().toString(), UserSomething.user.getSmsToken(), new FinishLoading() {
					
					@Override
					public void result(int resultCode, String message) {
						if(resultCode==0){
							// The screen closes only on success. On failure the inputs stay for
							// another try.
							ForgetPasswordActivity.this.finish();
						}
						Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped before teardown, so no more ticks are posted to a handler whose
		// views belong to a finished screen.
		if(tm != null) tm.cancel();
		super.onDestroy();
	}

}
