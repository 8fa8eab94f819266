/*
 * Shows a list of strings in a RecyclerView, one item_cars row each, and passes the tapped row's
 * position to the listener given at construction. setData swaps in a new list and redraws every
 * row, and each later bind and count reads from that list.
 */
package com.belmeza.blademap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeza.blademap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队列表：每行一个名字，点击交给 OnItemClickListern
 */
public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.MyViewHolder> {
    private List<String> mDatas = new ArrayList<String>();
    private Context context;
    private OnItemClickListern onItemClickListern;

    public CarsAdapter(Context context, OnItemClickListern onItemClickListern) {
        this.context = context;
        this.onItemClickListern = onItemClickListern;
    }

    /**
     * The list is kept by reference, not copied. It must not be null, because getItemCount calls
     * size() on it.
     */
    public void setData(List<String> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // and leaves adding the view to the RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cars, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_name.setText(mDatas.get(position));
        // A new click listener is set on every bind because holders are reused for different
        // positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListern.onItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListern {
        void onItem(int position);
    }
}
