/*
 * A login form. On success, UserSomething.userLogon is followed by UserSomething.saveUser and the
 * screen closes. Any other result leaves the form open with the server message. Links to the
 * forgot-password and register screens start them on top of this one, so backing out of them
 * returns here.
 */
package com.dorlenia.suixinguang.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class LogonActivity extends BaseActivity {

	ImageButton btnBack;
	EditText etMobile,etPassword;
	TextView txtForgetPassword;
	Button btnLogon,btnRegister;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
		initView();
	}
	
	private void initView() {
		
		btnBack = (ImageButton) findViewById(R.id.btn_activity_logon_back);
		// Back simply finishes, with no result passed to the screen that opened this one.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogonActivity.this.finish();
			}
		});
		
		etMobile = (EditText)findViewById(R.id.et_activity_logon_mobile);
		etPassword = (EditText)findViewById(R.id.et_activity_logon_password);
		txtForgetPassword = (TextView)findViewById(R.id.txt_activity_logon_forget_password);
		btnLogon = (Button)findViewById(R.id.btn_activity_logon_logon);
		btnRegister = (Button)findViewById(R.id.btn_activity_logon_register);
		
		txtForgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LogonActivity.this,ForgetPasswordActivity.class);
				LogonActivity.this.startActivity(intent);
			}
		});
		
		btnLogon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Mobile and password go to the server exactly as typed, with no local length or
				// empty check.
				UserSomething.userLogon(etMobile.getText().toString(), etPassword.getText().toString(), new FinishLoading() {
					
					@Override
					public void result(int resultCode, String message) {
						if(resultCode==0){
							// The server message is shown as a long toast in both branches.
							Toast.makeText(LogonActivity.this, message, Toast.LENGTH_LONG).show();
							// The user is saved with this activity as context, before finish,
							// while the context is still valid.
							UserSomething.saveUser(LogonActivity.this);
							LogonActivity.this.finish();
						}else{
							Toast.makeText(LogonActivity.this, message, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LogonActivity.this,RegisterActivity.class);
				LogonActivity.this.startActivity(intent);
			}
		});
		
	}
	
	
}
