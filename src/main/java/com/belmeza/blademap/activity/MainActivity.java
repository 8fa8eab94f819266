/*
 * Supplies the main screen's four tabs to the inherited tab-and-fragment setup: a title, a
 * selector drawable and a fragment for each, all in the same index order, plus the activity_main
 * layout. The other overrides are empty.
 */
package com.belmeza.blademap.activity;

import android.support.v4.app.Fragment;

import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseFragmentActivity;
import com.belmeza.blademap.fragment.FleetFragment;
import com.belmeza.blademap.fragment.HomeFragment;
import com.belmeza.blademap.fragment.MineFragment;
import com.belmeza.blademap.fragment.PublishFragment;

public class MainActivity extends BaseFragmentActivity {

	@Override
	protected void initTabLayoutData() {
		// 设置tabLayout的标题 和 图片
		tabLayoutTexts = new String[4];
		tabLayoutTexts[0] = "主页";
		tabLayoutTexts[1] = "发布";
		tabLayoutTexts[2] = "车队";
		tabLayoutTexts[3] = "我的";

		tabLayoutImages = new int[4];
		tabLayoutImages[0] = R.drawable.selector_base_tablayout_image1;
		tabLayoutImages[1] = R.drawable.selector_base_tablayout_image2;
		tabLayoutImages[2] = R.drawable.selector_base_tablayout_image3;
		tabLayoutImages[3] = R.drawable.selector_base_tablayout_image4;

		// One newTab per array entry, so four calls match the four-element arrays.
		tabLayouy.addTab(tabLayouy.newTab());
		tabLayouy.addTab(tabLayouy.newTab());
		tabLayouy.addTab(tabLayouy.newTab());
		tabLayouy.addTab(tabLayouy.newTab());
	}

	@Override
	protected void initFragment() {
		fragmentLists = new Fragment[4];
		fragmentLists[0] = new HomeFragment();
		fragmentLists[1] = new PublishFragment();
		fragmentLists[2] = new FleetFragment();
		fragmentLists[3] = new MineFragment();

		// These named fields point at the same instances held in fragmentLists.
		homeFragment = fragmentLists[0];
		publishFragment = fragmentLists[1];
		fleetFragment = fragmentLists[2];
		mineFragment = fragmentLists[3];
	}

	@Override
	public int initContentView() {
		return R.layout.activity_main;
	}

	@Override
	public void initView() {

	}

	@Override
	public void getData() {

	}

	@Override
	public void setListener() {
		
	}

	@Override
	protected void receiveData(Object eventBase) {
		
	}
}
