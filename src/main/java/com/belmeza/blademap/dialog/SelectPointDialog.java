/*
 * Shows a full-screen picker where the user chooses a map point from search results, using one
 * shared instance whose view fields belong to the most recently shown dialog. show() builds the
 * dialog and starts a first search: a nearby POI search around the given point for type 1,
 * otherwise a keyword search on the city name. Each edit of the text box runs an input-tips search
 * within the city, and setCityName reruns the city search. The searches share resultLists and the
 * loading, empty and list views, while query and tipsQuery mark the current request so that late
 * answers are dropped.
 */
package com.belmeza.blademap.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belmeza.blademap.R;
import com.belmeza.blademap.adapter.SearchPointResultAdapter;
import com.belmeza.blademap.base.utils.Logger;
import com.belmeza.blademap.entity.SearchPointResultEntity;
import com.belmeza.blademap.weigth.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectPointDialog {


    private TextView tv_city;
    private RecyclerView recyclerView;
    private SearchPointResultAdapter adapter;
    /**
     * Rows backing the list. Each search clears it before sending its request and its callback
     * appends to it; item clicks index into it.
     */
    private ArrayList<SearchPointResultEntity> resultLists = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private TextView tv_cancel;
    /**
     * Single shared instance created by getInstance(); it keeps its fields, including the loaded
     * animation, between calls to show().
     */
    private static SelectPointDialog customDialogSelectPoint;
    /**
     * Loaded once, on the first show(), and reused afterwards. Every search starts it on
     * iv_loading, so no search can run before show() has set it.
     */
    private Animation rotateAnimation;
    private ImageView iv_loading;
    /**
     * Dialog from the latest show(); the list click and the cancel button dismiss it.
     */
    private Dialog dialog;
    private EditText et_address;
    private String cityName;
    private PoiSearch poiSearch;
    /**
     * POI query sent last. A POI answer is used only if its query equals this one, and
     * searchTipMsg sets it to null so that a pending POI answer no longer matches.
     */
    private PoiSearch.Query query;
    /**
     * Tips query sent last, compared by reference in the tips callback; both POI searches set it
     * to null so a pending tips answer is dropped.
     */
    private InputtipsQuery tipsQuery;


    private SelectPointDialog() {
    }


    public String getCityName() {
        return cityName;
    }

    /**
     * Must run after show(), because it writes to tv_city, which show() assigns. The new name is
     * used by later tips searches, and the keyword search runs again on it at once.
     */
    public void setCityName(Context context, String cityName) {
        this.cityName = cityName;
        tv_city.setText(cityName);
        qureyAroundMsg(context, this.cityName);
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; each show()
     * rebinds its view fields.
     */
    public static SelectPointDialog getInstance() {
        if (customDialogSelectPoint == null) {
            customDialogSelectPoint = new SelectPointDialog();
        }
        return customDialogSelectPoint;
    }


    /**
     * @param context
     * @param type    1:上车点，其他：目的地
     */
    public void show(final Context context, LatLng latLng, int type, String city, final OnCustomDialogResultListener onCustomDialogResultListener) {
        this.cityName = city;
        // A new Dialog and layout are created on every call, and every view field is rebound to
        // them, so the shared instance only drives the latest dialog.
        dialog = new Dialog(context, R.style.Dialog_custom_select_point);
        View view = View.inflate(context, R.layout.dialog_pickup_point, null);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadingView = view.findViewById(R.id.loadingView);
        emptyView = view.findViewById(R.id.emptyView);
        iv_loading = (ImageView) loadingView.findViewById(R.id.iv_loading);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        et_address = (EditText) view.findViewById(R.id.et_address);
        tv_city.setText(cityName);
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires context to be an Activity. The picker is started for a result
                // with request code 2, and that Activity receives it.
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, CityPickerActivity.class);
                // Sends the city argument given to this show() call, not a name set later through
                // setCityName.
                intent.putExtra("city", city);
                activity.startActivityForResult(intent, 2);

            }
        });
        if (type == 1) {
            et_address.setHint("从哪里上车?");
        } else {
            et_address.setHint("您要去哪?");
        }
        // The size check ignores a position that resultLists no longer holds, such as a tap that
        // arrives after a new search has cleared the list; a valid tap closes the dialog and hands
        // that entity to onOk.
        adapter = new SearchPointResultAdapter(context, new SearchPointResultAdapter.OnItemClickListern() {
            @Override
            public void onItem(int postion) {
                if (resultLists.size() > postion) {
                    et_address.setEnabled(false);
                    dialog.dismiss();
                    onCustomDialogResultListener.onOk(resultLists.get(postion));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // dismiss() does not fire the cancel listener set below, so this button reports onCancel
        // only once.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_address.setEnabled(false);
                dialog.dismiss();
                onCustomDialogResultListener.onCancel();
            }
        });

        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, even when the trimmed text is empty. Each edit starts a new
                // tips request, which replaces the one before it as the current request.
                String newText = s.toString().trim();
                searchTipMsg(context, cityName, newText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.setContentView(view);
        // Fires for the back key and for an outside touch (enabled below), but not for the
        // dismiss() calls above, so each way out gives either onOk or onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                et_address.setEnabled(false);
                onCustomDialogResultListener.onCancel();
            }
        });

        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // MATCH_PARENT for both width and height makes the dialog window fill the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);


        dialog.show();
        // The animation is prepared after the dialog is shown but before the first search below,
        // which starts it.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
        }
        // The first search depends on type: type 1 searches around latLng with an empty keyword,
        // and any other type searches the city name as a keyword.
        if (type == 1) {
            qureyAroundMsg(context, latLng, "");
        } else {
            qureyAroundMsg(context, cityName);
        }

    }


    /**
     * Nearby POI search: it empties the list, shows the spinner, clears tipsQuery and replaces
     * query. It asks for the first page of at most 20 items inside a 5000 m circle around latLng,
     * sorted by distance. If latLng is null, no request is sent.
     */
    private void qureyAroundMsg(Context context, LatLng latLng, String keyMsg) {
        resultLists.clear();
        adapter.setData(resultLists);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        iv_loading.clearAnimation();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        iv_loading.startAnimation(rotateAnimation);

        tipsQuery = null;
        query = new PoiSearch.Query(keyMsg, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        if (latLng != null) {
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rcode) {
                    // Only result code 1000 counts as success. Another code, a null result or an
                    // empty page stops the spinner and shows the empty view.
                    if (rcode == 1000) {
                        if (result != null && result.getQuery() != null) {// 搜索poi的结果
                            // An answer whose query does not equal the current one is ignored and
                            // leaves the views as they are, because a newer search owns them.
                            if (result.getQuery().equals(query)) {// 是否是同一条
                                ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                                if (poiItems != null && poiItems.size() > 0) {
                                    for (int i = 0; i < poiItems.size(); i++) {
                                        Logger.i(poiItems.get(i).toString());
                                        Logger.i("getCityName=" + poiItems.get(i).getCityName() + "---getProvinceName=" + poiItems.get(i).getProvinceName() + "---getAdName=" + poiItems.get(i).getAdName() + "---describeContents=" + poiItems.get(i).describeContents());
                                        String CityName = poiItems.get(i).getCityName();
                                        String ProvinceName = poiItems.get(i).getProvinceName();
                                        String DistrictName = poiItems.get(i).getAdName().replace(CityName, "").replace(ProvinceName, "");
                                        String AdName = poiItems.get(i).getAdName();//区域
                                        String PoiId = poiItems.get(i).toString();

                                        LatLonPoint latP = poiItems.get(i).getLatLonPoint();
                                        LatLng ll = new LatLng(latP.getLatitude(), latP.getLongitude());

                                        // Each entity takes the item's toString() for both of its
                                        // first two arguments, plus the item's coordinates.
                                        resultLists.add(new SearchPointResultEntity(PoiId, poiItems.get(i).toString(), ll));

                                    }
                                    // The spinner stops and the list appears only after every item
                                    // has been added; then the adapter receives the filled list.
                                    iv_loading.clearAnimation();
                                    loadingView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    Logger.i("数据" + resultLists.size());
                                    adapter.setData(resultLists);
                                } else {
                                    iv_loading.clearAnimation();
                                    loadingView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }// 显示poi列表

                        } else {
                            iv_loading.clearAnimation();
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            // 构造SearchBound最后一个参数是按距离排序，周边搜索
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 5000, true));
            poiSearch.searchPOIAsyn();
        }

    }


    /**
     * Same steps as the nearby search, but the city name is the keyword and no bound is set. It
     * runs for non-boarding types and from setCityName.
     */
    private void qureyAroundMsg(Context context, String cityName) {
        resultLists.clear();
        adapter.setData(resultLists);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        iv_loading.clearAnimation();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        iv_loading.startAnimation(rotateAnimation);

        tipsQuery = null;
        query = new PoiSearch.Query(cityName, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                // Same handling as the nearby search: code 1000 with a matching query and a
                // non-empty page fills the list, and any other answer shows the empty view.
                if (rcode == 1000) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                            if (poiItems != null && poiItems.size() > 0) {
                                for (int i = 0; i < poiItems.size(); i++) {
                                    Logger.i(poiItems.get(i).toString());
                                    Logger.i("getCityName=" + poiItems.get(i).getCityName() + "---getProvinceName=" + poiItems.get(i).getProvinceName() + "---getAdName=" + poiItems.get(i).getAdName() + "---describeContents=" + poiItems.get(i).describeContents());
                                    String CityName = poiItems.get(i).getCityName();
                                    String ProvinceName = poiItems.get(i).getProvinceName();
                                    String DistrictName = poiItems.get(i).getAdName().replace(CityName, "").replace(ProvinceName, "");
                                    String AdName = poiItems.get(i).getAdName();//区域
                                    String PoiId = poiItems.get(i).toString();

                                    LatLonPoint latP = poiItems.get(i).getLatLonPoint();
                                    LatLng ll = new LatLng(latP.getLatitude(), latP.getLongitude());

                                    // The row uses the item's toString() as both text values, with
                                    // the item's point as its location.
                                    resultLists.add(new SearchPointResultEntity(PoiId, poiItems.get(i).toString(), ll));

                                }
                                iv_loading.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                Logger.i("数据" + resultLists.size());
                                adapter.setData(resultLists);
                            } else {
                                iv_loading.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }// 显示poi列表

                    } else {
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_loading.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();

    }


    /**
     * This requests input tips for keyMsg, and setCityLimit(true) keeps them inside the given
     * city. Only the latest search fills resultLists: an answer to an older tips request, or to
     * the point search that was pending, is dropped. Tips without a location are left out.
     */
    private void searchTipMsg(Context context, String city, String keyMsg) {
        resultLists.clear();
        adapter.setData(resultLists);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        iv_loading.clearAnimation();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        iv_loading.startAnimation(rotateAnimation);

        // Each call builds a new query object, and the callback below compares it with tipsQuery
        // by reference.
        final InputtipsQuery inputquery = new InputtipsQuery(keyMsg, city);
        inputquery.setCityLimit(true);
        tipsQuery = inputquery;
        query = null;
        Inputtips inputTips = new Inputtips(context, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // Example: typing "ab" and then "abc" sends two requests. If the "ab" answer
                // arrives last, it no longer equals tipsQuery and is ignored.
                if (inputquery != tipsQuery) {
                    return;
                }
                if (rCode == 1000) {
                    // A non-empty tip list in which no tip has a point still shows the list view,
                    // with no rows, rather than the empty view.
                    if (tipList != null && tipList.size() > 0) {
                        for (int i = 0; i < tipList.size(); i++) {
                            if (tipList.get(i).getPoint() == null) {
                                continue;
                            }
                            String Name = tipList.get(i).getName();
                            String PoiId = tipList.get(i).getAddress();
                            LatLng ll = new LatLng(tipList.get(i).getPoint().getLatitude(), tipList.get(i).getPoint().getLongitude());
                            // The tip's name fills both text arguments of the entity.
                            resultLists.add(new SearchPointResultEntity(Name, Name, ll));

                        }
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Logger.i("数据" + resultLists.size());
                        adapter.setData(resultLists);
                    } else {
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    iv_loading.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    /**
     * onOk receives the tapped row. onCancel comes from the cancel button, the back key or an
     * outside touch.
     */
    public interface OnCustomDialogResultListener {
        void onOk(SearchPointResultEntity entity);
        void onCancel();
    }


}
