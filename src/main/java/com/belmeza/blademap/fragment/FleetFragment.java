/*
 * The fleet tab page, which shows names in a vertical list through CarsAdapter. Its data,
 * listener, show and hide hooks are empty, so the list stays as initView set it up.
 */
package com.belmeza.blademap.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belmeza.blademap.R;
import com.belmeza.blademap.adapter.CarsAdapter;
import com.belmeza.blademap.base.BaseFragment_;

import java.util.ArrayList;
import java.util.List;

public class FleetFragment extends BaseFragment_ {
    RecyclerView recyclerView;
    @Override
    protected int initContentView() {
        return R.layout.fragment_2;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // BaseFragment_ sets mActivity before it calls initView, so mActivity can serve as the
        // context here.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Item clicks reach this listener but nothing is done with them.
        final CarsAdapter adapter = new CarsAdapter(mActivity, new CarsAdapter.OnItemClickListern() {
            @Override
            public void onItem(int postion) {

            }
        });
        recyclerView.setAdapter(adapter);
        // The adapter gets a fixed one-entry list here in initView, because getData loads nothing.
        List<String> lists = new ArrayList<String>();
        lists.add("张三");
        // setData stores this list and redraws, which gives one row.
        adapter.setData(lists);

    }

    @Override
    public void getData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
