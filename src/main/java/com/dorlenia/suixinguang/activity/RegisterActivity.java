/*
 * Registration screen: the user first asks for an SMS code for an 11-character mobile number, then
 * submits name, mobile, password and code. A successful SMS request disables the code label and
 * starts a 60-second countdown. A Timer thread decrements the shared time field each second and
 * posts the value to a main-thread Handler, which updates the label and, at zero, cancels the
 * timer and re-enables it. The register call also sends the SMS token held on the shared
 * UserSomething.user object, and onDestroy cancels any running timer.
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

public class RegisterActivity extends BaseActivity {

    ImageButton btnBack;
    EditText etMobile;
    EditText etName;
    EditText etPassword;
    EditText etSmsCode;
    TextView tvGetSmsCode;
    Button btnRegister;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }
    private void initView() {
        //1.配置对象
        btnBack=(ImageButton)findViewById(R.id.btn_activity_login_back);
        etName=(EditText)findViewById(R.id.et_activity_login_name);
        etMobile=(EditText)findViewById(R.id.et_activity_login_mobile);
        etPassword=(EditText)findViewById(R.id.et_activity_login_password);
        etSmsCode=(EditText)findViewById(R.id.et_activity_login_sms_code);
        tvGetSmsCode=(TextView)findViewById(R.id.tv_activity_login_get_sms_code);
        btnRegister=(Button)findViewById(R.id.btn_activity_login_login);
        //2.注册监听器
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile=etMobile.getText().toString();
                // Only the length is checked, so any 11 characters pass.
                if(mobile.length()!=11){//如果电话号码输入错误
                    Toast.makeText(RegisterActivity.this,"输入错误",Toast.LENGTH_SHORT).show();
                }else{//如果电话号码正确
                    UserSomething.sendSMS(mobile,1,new FinishLoading(){
                        @Override
                        public void result(int resultCode, String message) {
                            if(resultCode==0){
                                Toast.makeText(RegisterActivity.this,"发送成功，请输入验证码，如果没有收到，请过一分钟再试",Toast.LENGTH_SHORT).show();
                                // Disabling the label stops a second tap while the countdown
                                // runs; a second reply to taps made before it restarts the
                                // countdown, so at most one timer is live.
                                tvGetSmsCode.setEnabled(false);
                                // Set here because the first timer tick runs at once and posts 59
                                // straight away.
                                tvGetSmsCode.setText("60");
                                if(tm!=null) tm.cancel();
                                tm=new Timer();
                                // Trace: ticks post 59, 58 … 1, 0; the tick that reaches 0 makes
                                // the handler cancel the timer and restore the label, about 60
                                // seconds after the first tick.
                                time=60;
                                tm.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The timer runs on its own thread and must not touch
                                        // views, so it passes the remaining seconds in msg.what to
                                        // the handler.
                                        Message msg=new Message();
                                        time--;
                                        msg.what=time;
                                        handler.sendMessage(msg);
                                    }
                                },0,1000);
                            }else{
                                Toast.makeText(RegisterActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender is fixed, the fields are sent as typed with no checks here, and the
                // SMS token is read from the shared user object at tap time.
                UserSomething.userRegister("男",etName.getText().toString(),etMobile.getText().toString(),etPassword.getText().toString(),etSmsCode.getText().toString(),UserSomething.user.getSmsToken(),new FinishLoading(){
                    @Override
                    public void result(int resultCode, String message) {
                        if(resultCode==0){//注册成功
                            Toast.makeText(RegisterActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                            // Finishing only on success keeps the form filled in for another try.
                            finish();
                        }else {//注册失败
                            Toast.makeText(RegisterActivity.this,"注册失败",Toast.LENGTH_SHORT).show();;
                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Stops further ticks from posting to the handler after the screen is gone.
        if(tm!=null) tm.cancel();
        super.onDestroy();
    }
    Timer tm;
    /**
     * Written by the timer thread and read through msg.what on the main thread.
     */
    int time;
    /**
     * Created during field initialisation with no Looper argument, so it handles messages on the
     * thread that builds the activity, normally the main thread.
     */
    final android.os.Handler handler=new android.os.Handler(){
        @Override
        public void handleMessage(Message msg){
            // A value of 0 marks the end of the countdown; any other value is shown as the seconds
            // left.
            if(msg.what==0){
                tm.cancel();
                tvGetSmsCode.setText("获取验证码");
                tvGetSmsCode.setEnabled(true);
            }else{
                tvGetSmsCode.setText(String.valueOf(msg.what));
            }
        }
    };
}
