/*
 * Shows three tabs (shop, production and choiceness collections) that share one container,
 * R.id.ll_activity_my_selection_main. Each tab button runs a fragment transaction. On first use it
 * adds that tab's fragment under a fixed tag, and after that it shows it, while hiding whichever
 * other fragments exist. Fragments are kept alive rather than replaced. The three fragment fields
 * and fm are shared by all handlers. onCreate must look up the tagged fragments and wire the
 * buttons before it simulates the first tap.
 */
package com.dorlenia.suixinguang.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.fragment.MyCollectionChoinessFragment;
import com.dorlenia.suixinguang.fragment.MyCollectionProductionFragment;
import com.dorlenia.suixinguang.fragment.MyCollectionShopFragment;

public class MySelectionActivity extends BaseActivity {

	Button btnShop;
	Button btnProduction;
	Button btnChoiceness;
	ImageButton btnBack;
	/**
	 * Each fragment field stays null until its tab is first opened or a tagged fragment is found
	 * after recreation. The click handlers test for null to choose between add and show.
	 */
	MyCollectionShopFragment myCollectionShopFragment;
	MyCollectionProductionFragment myCollectionProductionFragment;
	MyCollectionChoinessFragment myCollectionChoinessFragment;
	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_selection);
		fm = getFragmentManager();
		// After a recreation the fragment manager brings back the tabs already opened.
		myCollectionShopFragment = (MyCollectionShopFragment) fm.findFragmentByTag("shop");
		myCollectionProductionFragment = (MyCollectionProductionFragment) fm.findFragmentByTag("production");
		myCollectionChoinessFragment = (MyCollectionChoinessFragment) fm.findFragmentByTag("choiceness");
		// initView must run first because it assigns btnShop and its listener. performClick then
		// runs that listener, so the shop tab is shown at start, even when recreation brings back
		// another tab.
		initView();
		btnShop.performClick();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_activity_my_selection_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MySelectionActivity.this.finish();
			}
		});
		btnShop = (Button) findViewById(R.id.btn_activity_my_selection_shop);
		btnProduction = (Button) findViewById(R.id.btn_activity_my_selection_production);
		btnChoiceness = (Button) findViewById(R.id.btn_activity_my_selection_choiceness);

		btnShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The disabled button marks the open tab and cannot be pressed again until another
				// tab is chosen.
				btnShop.setEnabled(false);
				btnProduction.setEnabled(true);
				btnChoiceness.setEnabled(true);
				FragmentTransaction ft = fm.beginTransaction();
				if (myCollectionShopFragment != null) {
					ft.show(myCollectionShopFragment);
				} else {
					// This tag is what onCreate searches for after recreation, so it must match
					// the string given to findFragmentByTag.
					myCollectionShopFragment = new MyCollectionShopFragment();
					ft.add(R.id.ll_activity_my_selection_main,
							myCollectionShopFragment, "shop");
				}
				// Only fragments that exist can be hidden, which covers tabs never opened. All
				// steps take effect together at commit.
				if (myCollectionChoinessFragment != null) {
					ft.hide(myCollectionChoinessFragment);
				}

				if (myCollectionProductionFragment != null) {
					ft.hide(myCollectionProductionFragment);
				}

				// commit schedules the transaction on the main thread rather than running it at
				// once.
				ft.commit();
			}
		});
		// Same pattern as the shop handler, with production as the active tab and the other two
		// hidden.
		btnProduction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnShop.setEnabled(true);
				btnProduction.setEnabled(false);
				btnChoiceness.setEnabled(true);
				FragmentTransaction ft = fm.beginTransaction();
				if (myCollectionProductionFragment != null) {
					ft.show(myCollectionProductionFragment);
				} else {
					myCollectionProductionFragment = new MyCollectionProductionFragment();
					ft.add(R.id.ll_activity_my_selection_main,
							myCollectionProductionFragment, "production");
				}
				if (myCollectionShopFragment != null) {
					ft.hide(myCollectionShopFragment);
				}

				if (myCollectionChoinessFragment != null) {
					ft.hide(myCollectionChoinessFragment);
				}
				ft.commit();
			}
		});
		// Same pattern again, with choiceness as the active tab.
		btnChoiceness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnShop.setEnabled(true);
				btnProduction.setEnabled(true);
				btnChoiceness.setEnabled(false);
				FragmentTransaction ft = fm.beginTransaction();
				if (myCollectionChoinessFragment != null) {
					ft.show(myCollectionChoinessFragment);
				} else {
					myCollectionChoinessFragment = new MyCollectionChoinessFragment();
					ft.add(R.id.ll_activity_my_selection_main,
							myCollectionChoinessFragment, "choiceness");
				}
				if (myCollectionShopFragment != null) {
					ft.hide(myCollectionShopFragment);
				}

				if (myCollectionProductionFragment != null) {
					ft.hide(myCollectionProductionFragment);
				}
				ft.commit();
			}
		});
	}
}
