/*
 * A screen that shows the current city passed in the "city" extra above a list of the cities in
 * R.array.cities. Tapping either the current city or a list row goes through pick, which returns
 * that name in the "city" extra with result code 1 and closes the screen. initView has to run
 * before initData and initListen, because both use the two views it looks up.
 */
package com.belmeza.blademap.weigth.citypicker;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;

/**
 * 选择城市：列出 R.array.cities，显示当前城市(extra "city")，选中后以结果码 1 返回(extra "city")
 */
public class CityPickerActivity extends BaseActivity_ {
    private TextView tv_current_city;
    private ListView lv_cities;

    @Override
    protected String SetTitile() {
        return "选择城市";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_city_picker;
    }

    @Override
    protected void initView() {
        tv_current_city = (TextView) findViewById(R.id.tv_current_city);
        lv_cities = (ListView) findViewById(R.id.lv_cities);
    }

    @Override
    protected void initData() {
        // A missing extra leaves the text empty, and tapping it then returns an empty string.
        tv_current_city.setText(getIntent().getStringExtra("city"));
        lv_cities.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.cities)));
    }

    @Override
    protected void initListen() {
        tv_current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-selecting the current city still returns a result, so the caller gets code 1
                // either way.
                pick(tv_current_city.getText().toString());
            }
        });
        lv_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the string-array entries, so each item is a String.
                pick((String) parent.getItemAtPosition(position));
            }
        });
    }

    private void pick(String city) {
        Intent data = new Intent();
        data.putExtra("city", city);
        // Result code 1 is a custom value, not RESULT_OK, so callers must check for 1.
        setResult(1, data);
        finish();
    }

    @Override
    protected void receiveData(Object eventBase) {
    }
}
