/*
 * Lists DeviceModel entries in a RecyclerView using item_dev_clock rows, each showing the clock
 * name and an online or offline state. onBindViewHolder hands the row's views to bindStatus, then
 * wires one click listener to two areas of the row. The more area opens ClockSettingActivity for a
 * result with the device attached, and the rest of the row goes to the OnItemClickListener from
 * setListener. The device list is held by reference and can be replaced through setDevices, which
 * redraws all rows.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.recyclerview.callbacks.OnItemClickListener;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.ClockSettingActivity;

import java.util.ArrayList;
import java.util.List;

import util.AppLog;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    /**
     * Never null, because both the constructor and setDevices put an empty list in place of null.
     */
    List<DeviceModel> devices = null;
    OnItemClickListener listener;
    Context context;

    public DeviceAdapter(Context context,List<DeviceModel> list) {
        this.context = context;
        if(list == null){
            this.devices = new ArrayList<>();
        }else{
            this.devices = list;
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dev_clock, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        DeviceModel model=null;

        // An empty list or a null entry leaves the row as it is and attaches no listener.
        if (!devices.isEmpty()) {
            model = devices.get(position);
        }
        if (model == null) {
            return;
        }

        bindStatus(holder, model.online, model);
        final DeviceModel device = model;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.ll_more:
                        // Logs the device's toString text before the settings screen opens.
                        AppLog.d("onBindViewHolder", "device:"+device.toString());
                        // The cast below requires the adapter's context to be an Activity; any
                        // other Context throws ClassCastException on click.
                        Intent i = new Intent(context, ClockSettingActivity.class);
                        // Passing a custom object as an extra requires DeviceModel to be
                        // Parcelable or Serializable, and the key "deviceModel" must match the one
                        // the receiving activity looks up.
                        i.putExtra("deviceModel", device);
                        // The context is MainActivity, whose onActivityResult takes the edited
                        // device back under request code 111.
                        ((Activity) context).startActivityForResult(i, 111);
                        break;
                    case R.id.ll_item_dev:
                        if (getListener() != null) {
                            getListener().onItemClick(holder, v, position, device);
                        }
                        break;
                }

            }
        };
        // Both areas share one listener, which branches on the clicked view's id.
        holder.moreLayout.setOnClickListener(clickListener);
        holder.itemLayout.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout moreLayout;
        LinearLayout itemLayout;
        Button powerButton;
        TextView nameText;
        TextView statusText;


        public DeviceViewHolder(View view) {
            super(view);
            moreLayout = view.findViewById(R.id.ll_more);
            itemLayout = view.findViewById(R.id.ll_item_dev);
            powerButton = view.findViewById(R.id.btn_item_clock);
            nameText = view.findViewById(R.id.tv_item_name);
            statusText = view.findViewById(R.id.tv_item_status);
        }

    }
    /**
     * Picks the online or offline drawable, colors and status text from the online flag; the name
     * is set in both cases, so a recycled row never keeps the previous device's name.
     */
    private void bindStatus(DeviceViewHolder holder, boolean online, DeviceModel device) {

        if (online) {
            holder.powerButton.setBackgroundResource(R.drawable.online);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt_green));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.txt_green));
            holder.statusText.setText(context.getString(R.string.clock_online));
        } else {
            holder.powerButton.setBackgroundResource(R.drawable.offline);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt_gray));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.txt_gray));
            holder.statusText.setText(context.getString(R.string.clock_offline));
        }

        holder.nameText.setText(device.clockName);
    }

    public final OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Replaces the list by reference, or with an empty one for null, then rebinds every row.
     */
    public void setDevices(List<DeviceModel> devices) {
        if(devices == null){
            this.devices = new ArrayList<>();
        }else{
            this.devices = devices;
        }
        notifyDataSetChanged();
    }

}
