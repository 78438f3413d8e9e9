/*
 * Fills a vehicle status list with number, location, time, speed and an icon chosen from type and
 * status, and highlights the current search text in the number and location. setItems stores the
 * list and reads the comma-separated sensor keys from preferences. The filter from getFilter
 * narrows allItems into items by number or location and stores the lowercase query in filterText,
 * which getView uses for highlighting. The compact flag chooses between a temperature readout and
 * either a personal-tracker panel or a row of up to four sensor icons.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.model.Vehicle;
import com.taltator.flitrack.vts.widgets.StatusIconView;

import java.util.ArrayList;
import java.util.Locale;

public class VehicleDetailAdapter extends BaseAdapter implements Filterable {
    /**
     * Holder of the row being bound; the highlight methods write through it, so they must only run
     * inside getView after it has been set for that row.
     */
    private VehicleDetailHolder holder;
    private ArrayList<Vehicle> items, allItems;
    private Context context;
    /**
     * Lowercase query from the last filtering pass; while it is empty, every row matches at index
     * zero and gets a zero-length highlight.
     */
    private String filterText = "";
    private VehicleDetailFilter filter;
    private boolean compact;
    /**
     * Sensor names in display order, filled by setItems; getView reads it only in the non-compact
     * port branch.
     */
    private String[] sensorKeys;
    private final StyleSpan boldSpan;
    private DataHelper resolver;

    public VehicleDetailAdapter(Context context, boolean compact) {
        this.context = context;
        items = new ArrayList<>();
        allItems = new ArrayList<>();
        boldSpan = new StyleSpan(Typeface.BOLD);
        this.compact = compact;
        resolver = new DataHelper(context);
    }

    /**
     * Maps a sensor key, matched regardless of case, to the vehicle's reading for it; unknown keys
     * give "na".
     */
    private String sensorValue(String sensorKey, Vehicle vehicle) {
        switch (sensorKey.toLowerCase()) {
            case "ignition":
                return vehicle.getIgnition();
            case "ac":
                return vehicle.getAc();
            case "fuel":
                return vehicle.getFuel();
            case "power":
                return vehicle.getPower();
            case "door":
                return vehicle.getDoor();
            case "gps":
                return vehicle.getGps();
            default:
                return "na";
        }
    }

    /**
     * Colors the given range red and bold, then puts the result into the current row's location
     * text.
     */
    private void highlightLocation(Spannable text, int startIndex, int endIndex) {
        text.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.location.setText(text);
    }

    /**
     * Applies the same range styling as highlightLocation, but to the vehicle number text.
     */
    private void highlightPlate(Spannable text, int start, int end) {
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        text.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.vehicleNo.setText(text, TextView.BufferType.SPANNABLE);
    }

    public void clearItems() {
        items.clear();
        allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Port info is read again on every call, so sensorKeys follows the latest stored setting;
     * items and allItems become the same list here.
     */
    public void setItems(ArrayList<Vehicle> items) {
        sensorKeys = AppPreferences.getInstance(context).getPortInfo().split(",");
        this.items = items;
        allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused on later calls.
        if (filter == null) {
            filter = new VehicleDetailFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their holder as a tag; a fresh row is inflated only when there is
        // nothing to reuse.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_vehicle_detail, parent, false);
            holder = new VehicleDetailHolder();
            holder.image = v.findViewById(R.id.imgVehicle);
            holder.vehicleNo = v.findViewById(R.id.txtV_No);
            holder.location = v.findViewById(R.id.txtLocation);
            holder.dateTime = v.findViewById(R.id.tvDateTime);
            holder.speed = v.findViewById(R.id.tvspeed);
            holder.duration = v.findViewById(R.id.tv_duration);
            holder.batteryPercent = v.findViewById(R.id.tv_battery_percent_personal);
            holder.temperature = v.findViewById(R.id.tv_temperature);
            holder.portsPanel = v.findViewById(R.id.panel_ports);
            holder.personalPanel = v.findViewById(R.id.panel_personal_tracker);
            holder.gpsIcon = v.findViewById(R.id.img_gps_personal);
            holder.powerIcon = v.findViewById(R.id.img_pwr_personal);
            holder.dateSpeedPanel = v.findViewById(R.id.panel_date_speed);
            v.setTag(holder);
        } else {
            holder = (VehicleDetailHolder) v.getTag();
        }
        Vehicle vehicle = items.get(position);
        try {
            holder.vehicleNo.setText(vehicle.getNumber());
            holder.location.setText(vehicle.getLocation());
            holder.dateTime.setText(vehicle.getDateTime());
            holder.speed.setText(vehicle.getSpeed());
            // findViewById gives null when the layout has no such view, so duration is only filled
            // when it was found.
            if (holder.duration != null) {
                holder.duration.setText(vehicle.getDuration());
            }
            String vNo = vehicle.getNumber().toLowerCase(Locale.ENGLISH);
            String vLocation = vehicle.getLocation().toLowerCase(Locale.ENGLISH);
            // Example: filterText "ab" and number "XAB12" give index 1 and a highlight from 1 to
            // 3, covering "AB".
            if (vNo.contains(filterText)) {
                int matchedIndex = vNo.indexOf(filterText);
                int subStringLength = filterText.length();
                Spannable text = Spannable.Factory.getInstance().newSpannable(holder.vehicleNo.getText());
                highlightPlate(text, matchedIndex, matchedIndex + subStringLength);
            }
            if (vLocation.contains(filterText)) {
                int matchedIndex = vLocation.indexOf(filterText);
                int subStringLength = filterText.length();
                Spannable text = Spannable.Factory.getInstance().newSpannable(holder.location.getText());
                highlightLocation(text, matchedIndex, matchedIndex + subStringLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.image.setImageDrawable(ContextCompat.getDrawable(context, resolver.getVehicleIcon(vehicle.getType(), vehicle.getStatus())));
        if (!compact) {
            holder.temperature.setVisibility(View.GONE);
            // Types "Male" and "Female" are treated as personal trackers, showing battery, GPS and
            // power instead of port icons.
            if (vehicle.getType().equals("Male") || vehicle.getType().equals("Female")) {
                holder.dateSpeedPanel.setVisibility(View.VISIBLE);
                holder.personalPanel.setVisibility(View.VISIBLE);
                holder.portsPanel.setVisibility(View.GONE);
                holder.batteryPercent.setText("" + vehicle.getBatteryPercent() + "%");
                holder.gpsIcon.setImageResource(resolver.getPortIcon("gps", vehicle.getGps()));
                holder.powerIcon.setImageResource(resolver.getPortIcon("power", vehicle.getPower()));
                // With no data, the personal panel is hidden again right after being shown.
                if (vehicle.getStatus().equalsIgnoreCase("NODATA")) {
                    holder.personalPanel.setVisibility(View.GONE);
                }
            } else {
                holder.personalPanel.setVisibility(View.GONE);
                holder.portsPanel.setVisibility(View.VISIBLE);
                // Icons left from the previous use of a recycled row are removed before new ones
                // are added.
                holder.portsPanel.removeAllViews();
                if (!vehicle.getStatus().equalsIgnoreCase("NODATA")) {
                    try {
                        holder.dateSpeedPanel.setVisibility(View.VISIBLE);
                        // An empty port-info string splits into a single empty key, which this
                        // check treats as no sensors.
                        if (!sensorKeys[0].equals("")) {
                            int iconsShown = 0;
                            for (String sensorKey : sensorKeys) {
                                //max icons count
                                if (iconsShown == 4) {
                                    break;
                                }
                                //check for fuel sensor
                                if (!sensorKey.equalsIgnoreCase("FUEL") || AppConstants.screenRights.contains("1449")) {
                                    iconsShown++;
                                    StatusIconView icon = new StatusIconView(context);
                                    icon.setImageResource(resolver.getPortIcon(sensorKey, sensorValue(sensorKey, vehicle)));
                                    holder.portsPanel.addView(icon);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.dateSpeedPanel.setVisibility(View.GONE);
                }
            }
        } else {
            try {
                // Compact rows show temperature instead of sensor icons, and NODATA vehicles hide
                // the date and speed panel.
                if (!vehicle.getStatus().equalsIgnoreCase("NODATA")) {
                    holder.dateSpeedPanel.setVisibility(View.VISIBLE);
                    holder.temperature.setVisibility(View.VISIBLE);
                    double temp = Double.parseDouble(vehicle.getTemperature());
                    // Icon bands are 20 or below green, above 20 up to 40 yellow, and above 40
                    // red; for example, 35.5 gives yellow.
                    if (temp <= 20.0) {
                        holder.temperature.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.temperature_green, 0, 0);
                    } else if (temp > 20 && temp <= 40) {
                        holder.temperature.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.temperature_yellow, 0, 0);
                    } else if (temp > 40) {
                        holder.temperature.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.temperature_red, 0, 0);
                    }
                    // Any unit other than "C" is shown as Fahrenheit.
                    if (vehicle.getTemperatureUnit().equalsIgnoreCase("C")) {
                        holder.temperature.setText(temp + " ℃");
                    } else {
                        holder.temperature.setText(temp + " ℉");
                    }
                } else {
                    holder.dateSpeedPanel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    private class VehicleDetailFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Set during filtering, which Filter runs on a worker thread, so rows drawn after
            // publishResults highlight the new query.
            filterText = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // An empty query restores the full list; otherwise a vehicle stays when its number or
            // location contains the query, ignoring case.
            if (constraint.length() > 0) {
                String query = constraint.toString().toLowerCase();
                int total = allItems.size();
                ArrayList<Vehicle> filterList = new ArrayList<>();
                for (int i = 0; i < total; i++) {
                    String vehicleStr = allItems.get(i).getNumber().toLowerCase();
                    String locationStr = allItems.get(i).getLocation().toLowerCase();
                    if (vehicleStr.contains(query) || locationStr.contains(query)) {
                        filterList.add(allItems.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes either allItems itself or a new filtered list.
            items = (ArrayList<Vehicle>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * View references looked up once per inflated row and reused whenever that row is recycled.
     */
    private static class VehicleDetailHolder {
        ImageView image;
        TextView vehicleNo, dateTime, duration, location, speed, batteryPercent, temperature;
        ViewGroup portsPanel, personalPanel, dateSpeedPanel;
        AppCompatImageView gpsIcon, powerIcon;
    }
}
