/*
 * Shows an ordered, checkable, drag-reorderable list of port settings. applySavedOrder rebuilds
 * the default list from a comma-separated string, checking saved names and moving them to the
 * front. buildOrderString writes the checked names back in list order in that same format. Each
 * row binds a checkbox that writes to its PortSetting, a green-tinted icon with a label chosen by
 * name, and a touch listener that starts a drag through DragStartListener. onItemMove swaps list
 * entries as a drag passes over rows.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.model.PortSetting;
import com.taltator.flitrack.vts.widgets.touch.DragStartListener;
import com.taltator.flitrack.vts.widgets.touch.ItemTouchAdapter;
import com.taltator.flitrack.vts.widgets.touch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class PortSettingAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private ArrayList<PortSetting> items=new ArrayList<>();

    private final DragStartListener dragListener;

    private Context context;

    public PortSettingAdapter(Context context, DragStartListener dragListener) {
        this.dragListener = dragListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ItemViewHolder)viewHolder, position);
    }

    /**
     * Implements the drag highlight: light gray while the row is picked up, then a background
     * color of 0 (transparent) when it is released.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        @BindView(R.id.tv_port_name)
        TextView tvName;

        @BindView(R.id.checkbox)
        AppCompatCheckBox checkbox;

        @BindView(R.id.handleView)
        ImageView handleView;

        @BindView(R.id.imgPort)
        ImageView imgPort;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

    }




    public void bindItem(final ItemViewHolder holder, int position){

        final PortSetting setting = items.get(position);

        // A recycled holder still carries its last row's listener, which setChecked would call.
        holder.checkbox.setOnCheckedChangeListener(null);
        if(setting.isChecked()){
            holder.checkbox.setChecked(true);
        } else{
            holder.checkbox.setChecked(false);
        }

        // Check changes are written into the PortSetting itself, so they survive recycling and are
        // read by buildOrderString.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    setting.setChecked(true);
                } else{
                    setting.setChecked(false);
                }
            }
        });

        int resId = 0;
        // Each of the six known names picks its icon resource and its label string.
        switch (setting.getName()){
            case "IGNITION":
                resId=R.drawable.port_ign_map;
                holder.tvName.setText(R.string.ignition);
                break;
            case "AC":
                resId=R.drawable.port_ac_map;
                holder.tvName.setText(R.string.ac);
                break;
            case "GPS":
                resId=R.drawable.port_gps_map;
                holder.tvName.setText(R.string.gps);
                break;
            case "DOOR":
                resId=R.drawable.port_door_map;
                holder.tvName.setText(R.string.door);
                break;
            case "FUEL":
                resId=R.drawable.port_fuel_map;
                holder.tvName.setText(R.string.fuel);
                break;
            case "POWER":
                resId=R.drawable.port_pwr_map;
                holder.tvName.setText(R.string.power);
                break;
            default:
        }

        Drawable drawable = ContextCompat.getDrawable(context,resId);
        // MULTIPLY keeps the icon's shape and tints its colors with the app's green.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context,R.color.green), PorterDuff.Mode.MULTIPLY);
        drawable.setColorFilter(filter);
        holder.imgPort.setImageDrawable(drawable);
        // This repeats the state set above, so the listener just attached sees no change.
        holder.checkbox.setChecked(setting.isChecked());

        // A touch-down anywhere on the row asks for a drag to start. Returning false leaves the
        // event unconsumed, so other handlers still receive it.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });

    }

    /**
     * Rebuilds the default list and checks each saved name found, moving it to the front in saved
     * order. FUEL is added only when screenRights contains "1449". Example: "GPS,AC" gives GPS, AC,
     * POWER, DOOR, IGNITION, with the first two checked. Unknown names are skipped, and "" leaves
     * everything unchecked.
     */
    public void applySavedOrder(String savedOrder) {

        // An empty savedOrder splits into one empty part, which matches no name. The guard below
        // skips the loop anyway.
        String parts[]=savedOrder.split(",");

        items.clear();
        items.add(new PortSetting("IGNITION"));
        items.add(new PortSetting("AC"));
        items.add(new PortSetting("POWER"));
        items.add(new PortSetting("DOOR"));
        items.add(new PortSetting("GPS"));


        if (AppConstants.screenRights.contains("1449"))
            items.add(new PortSetting("FUEL"));

        // saved ports are checked and moved to the front in saved order
        if (!savedOrder.equals(""))
        {
            int i=0;
            for (String str:parts)
                for (int j=0;j<items.size();j++)
                    if (str.equals(items.get(j).getName())) {
                            items.get(j).setChecked(true);
                        // i marks the next front slot. Tracing "GPS,AC": GPS is found at 4 and
                        // swapped with 0, giving GPS, AC, POWER, DOOR, IGNITION. AC is then at 1
                        // and swapped with itself.
                        Collections.swap(items, j, i++);
                        break;
                    }

        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // This is a swap, not a shift. Moving from 0 to 2 on A, B, C gives C, B, A.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }



    /**
     * The layout is inflated with the parent's context rather than the stored one, and it is not
     * attached.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_port, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * i only marks whether a name has been written yet, so commas go between names. For example,
     * checked GPS then AC gives "GPS,AC", and nothing checked gives "".
     */
    public String buildOrderString(){

        StringBuilder builder=new StringBuilder();
        int i=0;
        for (int j=0;j<items.size();j++)
            if (items.get(j).isChecked())
            {
                if (i==0) {
                    builder.append(items.get(j).getName());
                    i++;
                }

                else {
                    builder.append(",");
                    builder.append(items.get(j).getName());
                }

            }

        return builder.toString();
    }


}
