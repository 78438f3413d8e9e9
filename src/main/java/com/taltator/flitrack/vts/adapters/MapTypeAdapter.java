/*
 * Lists map type names from the item_map_type string array and gives the first four rows blue,
 * red, green and yellow backgrounds. A fresh row is inflated on every getView call. getItem and
 * getItemId carry no data, so callers work from the position alone.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;

public class MapTypeAdapter extends BaseAdapter {

    private Context context;
    private String[] mapTypes;

    public MapTypeAdapter(Context context) {
        this.context = context;
        mapTypes = context.getResources().getStringArray(R.array.item_map_type);
    }

    @Override
    public int getCount() {
        return mapTypes.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the selected position is the only handle on a map
        // type.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_map_type, parent, false);
        TextView name = view.findViewById(R.id.mapName);
        name.setText(mapTypes[position]);
        // Rows past position 3 keep the layout's own background.
        if(position==0){
            name.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(context, R.color.mapBlue));
        }
        if(position==1){
            name.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(context, R.color.mapRed));
        }
        if(position==2){
            name.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(context, R.color.mapGreen));
        }
        if(position==3){
            name.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(context, R.color.mapYellow));
        }
        return view;
    }
}
