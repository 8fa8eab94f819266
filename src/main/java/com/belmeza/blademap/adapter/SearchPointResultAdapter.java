/*
 * Shows search results as single-line rows of short address names. A tap reports the row's
 * position to the listener given at construction. That position indexes the list last passed to
 * setData, so the caller can look the entry up in its own list.
 */
package com.belmeza.blademap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeza.blademap.R;
import com.belmeza.blademap.entity.SearchPointResultEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchPointResultAdapter extends RecyclerView.Adapter<SearchPointResultAdapter.MyViewHolder>{
    private List<SearchPointResultEntity> mDatas = new ArrayList<SearchPointResultEntity>();
    private Context context;
    /**
     * Must be non-null, because every row click calls it directly.
     */
    private OnItemClickListern onItemClickListern;

    public SearchPointResultAdapter(Context context ,OnItemClickListern onItemClickListern) {
        this.context = context;
        this.onItemClickListern = onItemClickListern;

    }

    /**
     * Keeps a reference to the caller's list rather than a copy. The adapter and caller therefore
     * share the same indexes. notifyDataSetChanged rebinds every visible row.
     */
    public void setData(List<SearchPointResultEntity> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }



    @Override
    public SearchPointResultAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.item_search_result, parent,
                false));
    }

    @Override
    public void onBindViewHolder(final SearchPointResultAdapter.MyViewHolder holder, final int position) {
        holder.tv_address_simple.setText(mDatas.get(position).getAddressSimpeName());
        // A new listener is set on each bind and replaces the old one, so a recycled row reports
        // its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position from the row's latest bind. Because setData redraws every
                // row, it stays in step with the list that setData was given.
                onItemClickListern.onItem(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_address_simple;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_address_simple = (TextView) itemView.findViewById(R.id.tv_address_simple);

        }
    }

    /**
     * Receives an index into the adapter's current list.
     */
    public interface OnItemClickListern{
        void onItem(int position);
    }

}
