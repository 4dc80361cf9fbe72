/*
 * Shows the user's profile and lets the user edit it in place. On start getUserInfo loads the data
 * asynchronously into the static UserSomething.userInfo. Its callback then copies that data into
 * read-only TextViews and matching EditTexts. The setup button swaps four fields from text to
 * editors and reveals the modify button, which sends the editor values through setUserInfo. Mobile
 * has only a TextView, so it cannot be changed here.
 */
package com.dorlenia.suixinguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

public class PersonInfoActivity extends BaseActivity {

	ImageButton btnBack;
	ImageButton btnSetup;
	Button btnModify;
	TextView tvName;
	TextView tvGender;
	TextView tvMobile;
	TextView tvBirthday;
	TextView tvDistrict;
	EditText etName;
	EditText etGender;
	EditText etBirthday;
	EditText etDistrict;
	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_person_info);
		initView();
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.img_activity_person_info_title);
		tvName = (TextView) findViewById(R.id.tv_activity_person_info_name);
		tvGender = (TextView) findViewById(R.id.tv_activity_person_info_male);
		tvMobile = (TextView) findViewById(R.id.tv_activity_person_info_mobile);
		tvBirthday = (TextView) findViewById(R.id.tv_activity_person_info_birthday);
		tvDistrict = (TextView) findViewById(R.id.tv_activity_person_info_district);
		btnSetup = (ImageButton) findViewById(R.id.btn_activity_person_info_setup);
		etBirthday = (EditText) findViewById(R.id.et_activity_person_info_birthday);
		etDistrict = (EditText) findViewById(R.id.et_activity_person_info_district);
		etGender = (EditText) findViewById(R.id.et_activity_person_info_male);
		etName = (EditText) findViewById(R.id.et_activity_person_info_name);
		btnModify = (Button) findViewById(R.id.btn_activity_person_info_modify);
		btnBack = (ImageButton) findViewById(R.id.btn_activity_person_info_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonInfoActivity.this.finish();
			}
		});
		// Until this callback returns, the views hold only what the layout sets. They are filled
		// only on result code 0; any other code shows the message as a toast.
		UserSomething.getUserInfo(new FinishLoading() {

			@Override
			public void result(int resultCode, String message) {
				if (resultCode == 0) {
					tvName.setText(UserSomething.userInfo.getName());
					tvGender.setText(UserSomething.userInfo.getGender());
					tvMobile.setText(UserSomething.userInfo.getMobile());
					tvBirthday.setText(UserSomething.userInfo.getBirthday());
					tvDistrict.setText(UserSomething.userInfo.getDistrict());
					// The editors get the same values, so entering edit mode starts from the
					// loaded data.
					etName.setText(UserSomething.userInfo.getName());
					etGender.setText(UserSomething.userInfo.getGender());
					etBirthday.setText(UserSomething.userInfo.getBirthday());
					etDistrict.setText(UserSomething.userInfo.getDistrict());
				} else {
					Toast.makeText(PersonInfoActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnSetup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editors take the place of the TextViews; INVISIBLE, unlike GONE, keeps the
				// hidden TextViews taking up their layout space.
				etName.setVisibility(View.VISIBLE);
				etGender.setVisibility(View.VISIBLE);
				etBirthday.setVisibility(View.VISIBLE);
				etDistrict.setVisibility(View.VISIBLE);
				tvName.setVisibility(View.INVISIBLE);
				tvGender.setVisibility(View.INVISIBLE);
				tvBirthday.setVisibility(View.INVISIBLE);
				tvDistrict.setVisibility(View.INVISIBLE);
				// The modify button appears together with the editors, so saving is reached
				// through the setup button.
				btnModify.setVisibility(View.VISIBLE);
			}
		});
		btnModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The four values are read at tap time and sent in the order name, gender,
				// birthday, district; an empty editor sends an empty string.
				UserSomething.setUserInfo(etName.getText().toString(),
						etGender.getText().toString(), etBirthday.getText()
								.toString(), etDistrict.getText().toString(),
						new FinishLoading() {

							@Override
							public void result(int resultCode, String message) {
								// On success this swaps back to the TextViews and copies the
								// editor text into them. The shown values therefore come from the
								// editors, not from a reload. On failure the editors stay open.
								Toast.makeText(PersonInfoActivity.this,
										message, Toast.LENGTH_SHORT).show();
								if (resultCode != 0) return;
								etName.setVisibility(View.INVISIBLE);
								etGender.setVisibility(View.INVISIBLE);
								etBirthday.setVisibility(View.INVISIBLE);
								etDistrict.setVisibility(View.INVISIBLE);
								tvName.setVisibility(View.VISIBLE);
								tvGender.setVisibility(View.VISIBLE);
								tvBirthday.setVisibility(View.VISIBLE);
								// The modify button hides with the editors, so a further edit
								// needs the setup button again.
								btnModify.setVisibility(View.INVISIBLE);
								tvDistrict.setVisibility(View.VISIBLE);
								tvName.setText(etName.getText().toString());
								tvGender.setText(etGender.getText().toString());
								tvBirthday.setText(etBirthday.getText()
										.toString());
								tvDistrict.setText(etDistrict.getText()
										.toString());
							}
						});
			}
		});
	}
}
