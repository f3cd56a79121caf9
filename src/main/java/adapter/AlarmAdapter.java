/*
 * Feeds a RecyclerView with one row per AlarmModel, inflating item_schedule and filling it
 * according to the model's type (0 to 3). onCreateViewHolder inflates a row and AlarmViewHolder
 * looks up its child views once. onBindViewHolder then writes the row number, the title, one or
 * two times split on ';', the color swatch and the repeat-day text built by formatRepeatDays.
 * Clicks on the row go to the OnItemClickListener set through setListener, together with the
 * holder, position and model. The alarms list is shared by reference with whoever passed it in,
 * and setAlarms swaps it and redraws every row.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.recyclerview.callbacks.OnItemClickListener;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.AlarmModel;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {

    /**
     * Never null after construction, because the constructor replaces a null list with an empty
     * one; a list that is passed in is kept by reference.
     */
    List<AlarmModel> alarms = null;
    /**
     * Optional; it is read at click time through getListener, so it may be set before or after
     * rows are bound.
     */
    OnItemClickListener listener;
    Context context;
    /**
     * Background drawables indexed by a color model's data value, 0 to 7; binding resets larger
     * values to 0 before indexing.
     */
    int[] colors = new int[]{R.drawable.white,R.drawable.red,R.drawable.yellow,R.drawable.green,R.drawable.indigo,R.drawable.blue,R.drawable.purple,R.drawable.colorful};

    public AlarmAdapter(Context context, List<AlarmModel> list) {
        this.context = context;
        if(list == null){
            this.alarms = new ArrayList<>();
        }else{
            this.alarms = list;
        }
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule, parent, false);
        return new AlarmViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AlarmViewHolder holder, final int position) {
        AlarmModel model=null;

        // An empty list makes the method return without touching the row, the same as a null entry
        // does.
        if (!alarms.isEmpty()) {
            model = alarms.get(position);
        }
        if (model == null) {
            return;
        }

        // Rows are numbered from 1, so position 0 shows "1".
        holder.numberText.setText(""+(position+1));
        // Each branch sets the visibility of colorImage, endTimeLayout and divider itself, because
        // holders are recycled between rows of different types and would otherwise keep the
        // previous row's state. A type outside 0 to 3 matches no branch and leaves those views as
        // the recycled holder had them.
        if(model.getType() == 0){ // Alarm Clock
             // The stored time is split on ';': the first field goes to time1Text and an optional
             // second field to time1ApmText, e.g. "07:30;AM" gives "07:30" and "AM"; without a ';'
             // the second view is cleared.
             String time[] = model.getAlarmTime1().split(";");
            holder.titleText.setText(context.getString(R.string.Alarm_clock));
            holder.colorImage.setVisibility(View.INVISIBLE);
            holder.time1Text.setText(time[0]);
            // Only one time is shown for this type, so the end-time block is removed from the
            // layout instead of just being hidden.
            holder.endTimeLayout.setVisibility(View.GONE);
            if(time.length >1){
                holder.time1ApmText.setText(time[1]);
            }else{
                holder.time1ApmText.setText("");
            }

            // An enabled first time uses the normal text color and a disabled one the gray color.
            if(model.isAlarmStat1()) {
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }
            holder.divider.setVisibility(View.INVISIBLE);
            holder.time2Text.setText("");
            holder.repeatText.setText(formatRepeatDays(model.alarmRepeat));

        }else if(model.getType() == 1) { // Display
            holder.titleText.setText(context.getString(R.string.display));
            holder.colorImage.setVisibility(View.INVISIBLE);
            String time[] = model.getAlarmTime1().split(";");
            holder.time1Text.setText(time[0]);
            holder.endTimeLayout.setVisibility(View.VISIBLE);
            if(time.length >1){
                holder.time1ApmText.setText(time[1]);
            }else{
                holder.time1ApmText.setText("");
            }

            if(model.isAlarmStat1()) {
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }
            holder.divider.setVisibility(View.VISIBLE);
            // The second time follows the same split rule as the first and has its own on/off
            // flag, isAlarmStat2.
            String time2[] = model.getAlarmTime2().split(";");
            holder.time2Text.setText(time2[0]);
            if(time2.length >1){
                holder.time2ApmText.setText(time2[1]);
            }else{
                holder.time2ApmText.setText("");
            }

            if(model.isAlarmStat2()) {
                holder.time2Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time2Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }

            holder.repeatText.setText(formatRepeatDays(model.alarmRepeat));
        }else if(model.getType() == 2) {
            holder.titleText.setText(context.getString(R.string.new_li));
            holder.colorImage.setVisibility(View.INVISIBLE);
            String time[] = model.getAlarmTime1().split(";");
            holder.time1Text.setText(time[0]);
            holder.endTimeLayout.setVisibility(View.VISIBLE);
            if(time.length >1){
                holder.time1ApmText.setText(time[1]);
            }else{
                holder.time1ApmText.setText("");
            }

            if(model.isAlarmStat1()) {
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }
            holder.divider.setVisibility(View.VISIBLE);
            String time2[] = model.getAlarmTime2().split(";");
            holder.time2Text.setText(time2[0]);
            if(time2.length >1){
                holder.time2ApmText.setText(time2[1]);
            }else{
                holder.time2ApmText.setText("");
            }

            if(model.isAlarmStat2()) {
                holder.time2Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time2Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }

            holder.repeatText.setText(formatRepeatDays(model.alarmRepeat));
        }else if(model.getType() == 3) { // Color
            holder.titleText.setText(context.getString(R.string.color));
            holder.colorImage.setVisibility(View.VISIBLE);
            // Values above 7 are written back to the model as 0, so binding changes the model
            // itself.
            if(model.getData() > 7){
                model.setData(0);
            }
            holder.colorImage.setBackgroundResource(colors[model.getData()]);
            String time[] = model.getAlarmTime1().split(";");
            holder.time1Text.setText(time[0]);
            holder.endTimeLayout.setVisibility(View.VISIBLE);
            if(time.length >1){
                holder.time1ApmText.setText(time[1]);
            }else{
                holder.time1ApmText.setText("");
            }

            if(model.isAlarmStat1()) {
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time1Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }
            holder.divider.setVisibility(View.VISIBLE);
            String time2[] = model.getAlarmTime2().split(";");
            holder.time2Text.setText(time2[0]);
            if(time2.length >1){
                holder.time2ApmText.setText(time2[1]);
            }else{
                holder.time2ApmText.setText("");
            }

            if(model.isAlarmStat2()) {
                holder.time2Text.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            }else{
                holder.time2Text.setTextColor(ContextCompat.getColor(context,R.color.text_gray_color));
            }

            holder.repeatText.setText(formatRepeatDays(model.alarmRepeat));
        }

            // Copied to a final local so the anonymous listener can capture it; the position
            // handed to the listener is the one from this bind.
            final AlarmModel current = model;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Only the row layout gets this listener, so ll_item is the one case that fires.
                switch (id) {
                    case R.id.ll_item:
                        // Click Item
                        if (getListener() != null) {
                            getListener().onItemClick(holder, v, position, current);
                        }
                        break;
                }

            }
        };
        // Set on every bind, replacing the listener left on the holder by its previous row.
        holder.itemLayout.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * Holds the child views of item_schedule, looked up once when the row is inflated so that
     * binding does not search the view tree again.
     */
    static class AlarmViewHolder extends RecyclerView.ViewHolder {

      LinearLayout itemLayout;
      TextView numberText;
      TextView titleText;
      TextView time1Text;
      TextView time2Text;
      TextView repeatText;
      TextView time1ApmText;
      TextView time2ApmText;
      ImageView colorImage;
      View divider;
      LinearLayout endTimeLayout;

        public AlarmViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ll_item);
            numberText = view.findViewById(R.id.tv_nub);
            titleText = view.findViewById(R.id.tv_title);
            time1Text = view.findViewById(R.id.tv_time1);
            time2Text = view.findViewById(R.id.tv_time2);
            repeatText = view.findViewById(R.id.tv_item_alarm_repeat);
            time1ApmText = view.findViewById(R.id.tv_time1_apm);
            time2ApmText = view.findViewById(R.id.tv_time2_apm);
            colorImage = view.findViewById(R.id.iv_color);
            divider = view.findViewById(R.id.view);
            endTimeLayout = view.findViewById(R.id.ll_end_time);
        }

    }

    // Each of the first seven characters flags one day; a non-'0' flag adds that day's name, from index 6 down to 0.
    public String formatRepeatDays(String repeats){
        StringBuilder days = new StringBuilder();
        String res ="";
        // Requires at least seven characters; a shorter or null string throws. Walking from 6 down
        // to 0 gives the order Sun, Mon ... Sat, e.g. "1000001" appends the Sun text and then the
        // Sat text, giving "Sun,Sat" after the trailing comma is cut.
        for (int i = 6; i >=0; i--) {
            if(repeats.charAt(i) !='0'){
                switch (i){
                    case 0:
                        days.append(context.getString(R.string.Sat));
                        break;
                    case 1:
                        days.append(context.getString(R.string.Fri));
                        break;
                    case 2:
                        days.append(context.getString(R.string.Thur));
                        break;
                    case 3:
                        days.append(context.getString(R.string.Wed));
                        break;
                    case 4:
                        days.append(context.getString(R.string.Tue));
                        break;
                    case 5:
                        days.append(context.getString(R.string.Mon));
                        break;
                    case 6:
                        days.append(context.getString(R.string.Sun));
                        break;
                    default:
                        break;
                }
                days.append(",");
            }


        }

        res = days.toString();
        // Each added day is followed by a comma, so the last one is dropped; when no flag is set
        // the builder is empty and the result is "".
        if (res.length() > 0 && ',' == res.charAt(res.length() - 1))
            res = res.substring(0, res.length() - 1);
        if(TextUtils.isEmpty(res))
            res ="";
        return res;
    }

    public final OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the given list by reference and calls notifyDataSetChanged so every visible row is
     * rebound.
     */
    public void setAlarms(ArrayList<AlarmModel> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }
}
