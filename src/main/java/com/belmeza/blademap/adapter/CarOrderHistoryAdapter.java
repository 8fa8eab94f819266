/*
 * Binds vehicle order history records to list rows that show the order time, the vehicle number
 * and the start and end addresses. Addresses come from asynchronous lookups through
 * MapUtils.searchAddressByLatLng. Each bind tags the start and end views with the record's order
 * time, so a late reply is written only if the view still shows that order. setData replaces the
 * whole list and redraws every row.
 */
package com.belmeza.blademap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeza.blademap.R;
import com.belmeza.blademap.entity.VehiclesOrderHistory;
import com.belmeza.blademap.utils.MapUtils;
import com.belmeza.blademap.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class CarOrderHistoryAdapter extends RecyclerView.Adapter<CarOrderHistoryAdapter.MyViewHolder>{
    /**
     * Starts empty, so getItemCount returns 0 until setData is called. setData stores the caller's
     * list itself, so later changes to that list show up here only after a notify call.
     */
    private List<VehiclesOrderHistory> mDatas = new ArrayList<VehiclesOrderHistory>();
    private Context context;




    public CarOrderHistoryAdapter(Context context ) {
        this.context = context;
    }

    /**
     * The list must not be null, because getItemCount calls size() on it.
     */
    public void setData(List<VehiclesOrderHistory> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }



    @Override
    public CarOrderHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.list_item_order_history, parent,
                false));
    }

    @Override
    public void onBindViewHolder(final CarOrderHistoryAdapter.MyViewHolder holder,  final int position) {
        // Each line is a localized prefix joined to the record's value; no separator is added
        // between them.
        holder.tv_time_order.setText(ToolsUtils.getString(R.string.wait_car_order_time)+mDatas.get(position).getOrderTime());
        holder.tv_car_sn.setText(ToolsUtils.getString(R.string.wait_car_plate) +mDatas.get(position).getVehicleNumber());
        // The order time is the row's identity key. A recycled row is re-tagged with its new
        // record's time, so callbacks still pending from the old bind fail the check below. Two
        // records with equal order times would pass each other's check.
        holder.tv_start.setTag(mDatas.get(position).getOrderTime());
        holder.tv_end.setTag(mDatas.get(position).getOrderTime());
        // The callbacks read this order, not the list: setData may have replaced the list by then.
        final VehiclesOrderHistory order = mDatas.get(position);
        // Placeholder text replaces any address left over from the row's previous record until the
        // lookup answers.
        holder.tv_start.setText(ToolsUtils.getString(R.string.wait_car_start) +ToolsUtils.getString(R.string.loading));
        holder.tv_end.setText(ToolsUtils.getString(R.string.wait_car_end) + ToolsUtils.getString(R.string.loading));
        MapUtils.searchAddressByLatLng(context, mDatas.get(position).getGDLatLngStart(), new MapUtils.OnSearchLatLngResultListener() {
            @Override
            public void setResult(boolean success, String addressName) {
                // A reply for an order the row no longer shows is dropped. The success flag is not
                // read, so addressName is shown whatever the lookup outcome.
                if (holder.tv_start.getTag() != null && holder.tv_start.getTag().equals(order.getOrderTime())) {
                    holder.tv_start.setText(ToolsUtils.getString(R.string.wait_car_start) + addressName);
                }
            }
        });
        MapUtils.searchAddressByLatLng(context, mDatas.get(position).getGDLatLngEnd(), new MapUtils.OnSearchLatLngResultListener() {
            @Override
            public void setResult(boolean success, String addressName) {
                if (holder.tv_end.getTag() != null && holder.tv_end.getTag().equals(order.getOrderTime())) {
                    holder.tv_end.setText(ToolsUtils.getString(R.string.wait_car_end) + addressName);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the four text views once per inflated row, so rebinding does no view search.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time_order;
        TextView tv_car_sn;
        TextView tv_start ;
        TextView tv_end;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_time_order = (TextView) itemView.findViewById(R.id.tv_time_order);
            tv_car_sn = (TextView) itemView.findViewById(R.id.tv_car_sn);
            tv_start = (TextView) itemView.findViewById(R.id.tv_start);
            tv_end = (TextView) itemView.findViewById(R.id.tv_end);

        }
    }

}
