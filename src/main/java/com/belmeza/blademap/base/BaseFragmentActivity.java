/*
 * Hosts bottom tabs whose pages are fragments sharing one container, switched by hide and show.
 * onCreate fixes the order: subclasses supply the layout, the tab texts and icons, and the
 * fragment array before the tabs are decorated and the first fragment is shown. initView, getData
 * and setListener run last. The activity stays registered with EventBus from onCreate to onDestroy
 * and forwards every event to receiveData.
 */
package com.belmeza.blademap.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmeza.blademap.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 底部页签的主页：每个页签一个自定义视图(文字+图片)，同一时间只显示 fragmentLists 中的一个
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    public TabLayout tabLayouy;
    public String[] tabLayoutTexts;
    public int[] tabLayoutImages;
    public Fragment[] fragmentLists;
    public Fragment homeFragment, publishFragment, fleetFragment, mineFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        EventBus.getDefault().register(this);
        tabLayouy = (TabLayout) findViewById(R.id.tabLayout);
        // The loop below indexes tabLayoutTexts and tabLayoutImages by tab position, so both
        // arrays need an entry for each tab in the layout.
        initTabLayoutData();
        initFragment();
        for (int i = 0; i < tabLayouy.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayouy.getTabAt(i);
            tab.setCustomView(R.layout.item_tab);
            ((TextView) tab.getCustomView().findViewById(R.id.tv_tab)).setText(tabLayoutTexts[i]);
            ((ImageView) tab.getCustomView().findViewById(R.id.iv_tab)).setImageResource(tabLayoutImages[i]);
        }
        tabLayouy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(fragmentLists[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after the tabs already existed, so the tab selected at start is
        // never reported to it. Its fragment, index 0, is shown here directly.
        showFragment(fragmentLists[0]);
        initView();
        getData();
        setListener();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            if (currentFragment instanceof BaseFragment_) {
                ((BaseFragment_) currentFragment).onHide();
            }
        }
        // Each fragment is added to fl_content once and is only hidden or shown afterwards, so its
        // view and state survive tab switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        // commit() only schedules the work, so onShow below runs before a newly added fragment has
        // built its view.
        transaction.commit();
        currentFragment = fragment;
        if (fragment instanceof BaseFragment_) {
            ((BaseFragment_) fragment).onShow();
        }
    }

    /**
     * Because the parameter is Object, this subscriber gets every event type posted to the default
     * bus, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object eventBase) {
        receiveData(eventBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected abstract void initTabLayoutData();

    protected abstract void initFragment();

    public abstract int initContentView();

    public abstract void initView();

    public abstract void getData();

    public abstract void setListener();

    protected abstract void receiveData(Object eventBase);
}
