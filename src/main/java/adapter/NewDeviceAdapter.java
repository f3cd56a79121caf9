/*
 * Supplies rows for an AdapterView listing found devices, each showing a device's MAC text, its
 * raw RSSI number and a signal icon chosen by signalIcon. getView inflates item_new_dev_clock on
 * each call and fills it from the DeviceModel at that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

import util.AppLog;

public class NewDeviceAdapter extends BaseAdapter {

    /**
     * A null list becomes an empty one; a given list is kept by reference.
     */
    List<DeviceModel> devices = null;

    public NewDeviceAdapter(Context context, List<DeviceModel> list) {
        if(list == null){
            this.devices = new ArrayList<>();
        }else{
            this.devices = list;
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceModel getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so an id follows the position rather than the device when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_dev_clock, parent, false);

       TextView macText = itemView.findViewById(R.id.tv_item_mac);
       TextView rssiText = itemView.findViewById(R.id.tv_rssi);
        ImageView signalImage = itemView.findViewById(R.id.iv_rssi);
        // A position past the end returns the inflated row with its layout's default texts.
        if(devices != null && devices.size() > position) {
            DeviceModel model = devices.get(position);
            macText.setText(model.getMac());
            rssiText.setText(String.valueOf(model.getRssi()));
            signalImage.setImageResource(signalIcon(model.getRssi()));
            AppLog.e("NewAdapter","mac:"+model.getMac());
        }

        return itemView;
    }

    /**
     * Uses the absolute value, so -35 and 35 both map to signal4. The bands are up to 20 for
     * signal5, up to 40 for signal4, up to 60 for signal3 and up to 80 for signal2, and anything
     * above 80 falls back to signal1.
     */
    int signalIcon(int rssi){
        int icon = R.drawable.signal1;
        int firstStage = 20,secondStage=40,thirdStage=60,fourthStage=80;
        rssi = Math.abs(rssi);
        if(rssi<=firstStage){
            icon = R.drawable.signal5;
        }else if(rssi<=secondStage) {
            icon = R.drawable.signal4;
        }else if(rssi<=thirdStage) {
            icon = R.drawable.signal3;
        }else if(rssi<=fourthStage) {
            icon = R.drawable.signal2;
        }
        return icon;
    }

}
