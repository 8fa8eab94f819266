/*
 * Screen for querying past trips between two dates. Tapping either date field opens a
 * DatePickerDialog, and its shared listener writes a formatted date back into the field that
 * TIME_TYPE selects. The query button validates both dates, rewrites them in dash form and sends
 * them with the historical-records command over the socket. The reply arrives in receiveData,
 * which closes the progress dialog and then shows an error, reports that there is no data, or
 * gives the trip list to the adapter.
 */
package com.belmeza.blademap.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.adapter.CarOrderHistoryAdapter;
import com.belmeza.blademap.base.BaseActivity_;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.VehiclesOrderHistory;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryOrderQueryActivity extends BaseActivity_{
    private TextView tvquerystart;
    private TextView tvqueryend;
    private Button btnqueryorder;
    private RecyclerView  listorderhistory;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Selects which field the shared date listener writes: 0 for start and 1 for end. Each click
     * handler sets it before showing the dialog.
     */
    int TIME_TYPE=0 ;
    String timeStart="";
    String timeEnd ="";
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    CarOrderHistoryAdapter adapter;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history_order_query;
    }

    @Override
    protected void initView() {
        listorderhistory= (RecyclerView) findViewById(R.id.list_order_history);
        btnqueryorder=(Button) findViewById(R.id.btn_query_order);
        tvqueryend=  (TextView)findViewById(R.id.tv_query_end);
        tvquerystart=  (TextView)findViewById(R.id.tv_query_start);

        listorderhistory. setLayoutManager(new LinearLayoutManager(contextBase));
        adapter=new CarOrderHistoryAdapter(contextBase);
        listorderhistory.setAdapter(adapter);

        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so only the displayed text
        // adds one.
        mMonth = ca.get(Calendar.MONTH); // gregorian calendar
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        onDateSetListener=new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                mYear = year;
                mMonth = month;
                mDay = day;
                String days;
                // The branches zero-pad the one-based month and the day to two digits. For
                // example, month index 2 and day 7 give "03月07日", so the later dash rewrite
                // produces a fixed-width "-03-07".
                if (mMonth + 1 < 10) {
                    if (mDay < 10) {
                        days = new StringBuffer().append(mYear).append("年").append("0").append(mMonth + 1).append("月").append("0").append(mDay).append("日")
                               .toString();
                    } else {
                        days = new StringBuffer().append(mYear).append("年").append("0").append(mMonth + 1).append("月").append(mDay).append("日")
                               .toString();
                   }

                } else {
                    if (mDay < 10) {
                        days = new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append("0")
                               .append(mDay).append("日").toString();
                   } else {
                        days = new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日")
                               .toString();
                   }

                }
                if (TIME_TYPE == 0) {

                    tvquerystart.setText(days);
                } else if (TIME_TYPE == 1) {
                    tvqueryend.setText(days);
                }


            }

        };



    }

    @Override
    protected String SetTitile() {
        return "行程查询";
    }

    @Override
    protected void initData() {

        tvquerystart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIME_TYPE = 0;
                // The dialog opens at the last picked date, because onDateSet updates mYear,
                // mMonth and mDay for both fields.
                new DatePickerDialog(HistoryOrderQueryActivity.this, onDateSetListener,
                        mYear, mMonth, mDay).show();
            }
        });

        tvqueryend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIME_TYPE =1 ;
                new DatePickerDialog(HistoryOrderQueryActivity.this, onDateSetListener,
                        mYear, mMonth, mDay).show();
            }
        });
    }

    @Override
    protected void initListen() {
        btnqueryorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeStart= tvquerystart.getText().toString().trim();
                timeEnd=tvqueryend.getText().toString().trim();
                if (timeStart.equals("")||timeStart==null){
                    CustomToast.show(contextBase, ToolsUtils.getString(R.string
                            .query_order_time_start));

                    return;
                }

                if (timeEnd.equals("")||timeEnd==null){
                    CustomToast.show(contextBase, ToolsUtils.getString(R.string
                            .query_order_time_end));

                    return;
                }

                // Compares only the year text before 年, so the start and end dates must fall in
                // the same year.
                if(!timeStart.split("年")[0].equals(timeEnd.split("年")[0])){
                    CustomToast.show(contextBase, ToolsUtils.getString(R.string
                            .query_order_time_error));

                    return;
                }


                // Turns the display form into dashes, so "Y年03月07日" becomes "Y-03-07". This relies
                // on the exact 年/月/日 layout that onDateSet writes.
                timeStart=timeStart.replace("年", "-").replace("月","-").replace("日","");

                timeEnd=timeEnd.replace("年", "-").replace("月","-").replace("日","");

                ProgressDialogHelper.showCanCancel(contextBase, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                Bundle bundle=new Bundle();
                bundle.putString("startTime", timeStart);
                bundle.putString("endTime", timeEnd);
                SocketRequest.getInstance().sendMsg(Constant
                        .CMD_QUERY_HISTORICAL_RECORDS,bundle);
            }
        });

    }

    @Override
    protected void receiveData(Object eventBase) {
        // Dismissed for every event, whatever its type, so any reply ends the loading state.
        ProgressDialogHelper.dismiss();
        if(eventBase instanceof NetErr){
            NetErr netErr=(NetErr)eventBase ;
            CustomToast.show(contextBase,netErr.getErr_msg());

        }
        if(eventBase instanceof VehiclesOrderHistory){
            VehiclesOrderHistory vehiclesOrderHistory=(VehiclesOrderHistory)eventBase ;
                    // Copies the entity's items into a new list, so the adapter gets a separate
                    // list instance.
                    List<VehiclesOrderHistory> historyOrders = new ArrayList<>();
            historyOrders.addAll(vehiclesOrderHistory.getLists());
                    // An empty result only shows a toast and leaves the adapter's current rows in
                    // place.
                    if(historyOrders.size()==0){
                    CustomToast.show(contextBase,"没有数据");
               }else {
                        adapter.setData(historyOrders);
                    }
        }
    }
}
