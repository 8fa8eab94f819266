/*
 * Shows nearby online vehicles ordered by distance, nearest first. Each row has the plate number,
 * the distance in km, a phone button that opens the dialer, and a location button that looks up
 * the vehicle's address and shows it in a toast. The list is copied and sorted once in the
 * constructor. Nothing replaces it afterward, so a new set of vehicles needs a new adapter.
 */
package com.belmeza.blademap.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmeza.blademap.R;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;
import com.belmeza.blademap.utils.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarsOnlineAdapter extends RecyclerView.Adapter<CarsOnlineAdapter.MyViewHolder>{
    private List<NearbyVehiclesEntity> mDatas = new ArrayList<NearbyVehiclesEntity>();
    private Context context;


    /**
     * The caller's list is not changed. It is copied, sorted and then added to the adapter's own
     * list.
     */
    public CarsOnlineAdapter(Context context,List<NearbyVehiclesEntity> nearbyVehiclesEntities) {
        this.context = context;
        // Sorting a copy keeps the caller's list in its original order.
        List<NearbyVehiclesEntity> tempNearbyVehicles = new ArrayList<>();
        tempNearbyVehicles.addAll(nearbyVehiclesEntities);
        Collections.sort(tempNearbyVehicles, new Comparator<NearbyVehiclesEntity>() {
            @Override
            public int compare(NearbyVehiclesEntity o1, NearbyVehiclesEntity o2) {
                // Distances are compared as Double values, so a vehicle 9 km away sorts ahead of
                // one 12 km away. Equal distances keep their input order, because Collections.sort
                // is stable.
                Double o1Distance = Double.valueOf(o1.getCountDistance());
                Double o2Distance = Double.valueOf(o2.getCountDistance());
                return o1Distance.compareTo(o2Distance);
            }
        });
        mDatas.addAll(tempNearbyVehicles);

    }


    @Override
    public CarsOnlineAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.item_cars_online, parent,
                false));
    }

    @Override
    public void onBindViewHolder(final CarsOnlineAdapter.MyViewHolder holder, final int position) {
        holder.tv_car_number.setText(mDatas.get(position).getCarNumber());
        // The stored distance is shown as is, with "Km" appended and no rounding.
        holder.tv_car_distance.setText(mDatas.get(position).getCountDistance()+"Km");
        holder.im_phone.setOnClickListener(new View.OnClickListener() {
            // The phone number is read when the row is bound, so a click dials the vehicle that
            // was bound at that time.
            String finalPhone = mDatas.get(position).getTelPhone();

            @Override
            public void onClick(View v) {
                // A null number or one shorter than six characters counts as missing, and a toast
                // is shown instead of dialing.
                if (finalPhone == null || finalPhone.length() < 6 || TextUtils.isEmpty(finalPhone)) {
                    CustomToast.show(context,"司机没有备注电话!");
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + finalPhone);
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }
        });
        holder.im_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener does nothing, so cancelling only hides the dialog. The
                // lookup keeps running, and its callback still dismisses the dialog and shows the
                // toast.
                ProgressDialogHelper.showCanCancel(context, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // position is the bind-time index captured by the final parameter. It is read from
                // mDatas when the button is clicked.
                MapUtils.searchAddressByLatLng(context, mDatas.get(position).getLatLng(), new MapUtils.OnSearchLatLngResultListener() {
                    @Override
                    public void setResult(boolean success, String addressName) {
                        // The dialog is dismissed first, then addressName is shown whether or not
                        // the lookup succeeded.
                        ProgressDialogHelper.dismiss();
                        CustomToast.show(context, addressName);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the row's two text views and two buttons, looked up once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_car_number;
        TextView tv_car_distance ;
        ImageView im_phone ;
        ImageView im_poi;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_car_number = (TextView) itemView.findViewById(R.id.tv_car_number);
            tv_car_distance = (TextView) itemView.findViewById(R.id.tv_car_distance);
            im_phone = (ImageView) itemView.findViewById(R.id.im_phone);
            im_poi = (ImageView) itemView.findViewById(R.id.im_poi);

        }
    }

    public interface OnItemClickListern{
        void onItem(int position);
    }

}
