/*
 * Supplies four fixed priority choices to a spinner or list, and each row shows the label of a
 * PriorityItem. The items are built once in the constructor and no shown code changes them.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.PriorityItem;

import java.util.ArrayList;

public class PriorityAdapter extends BaseAdapter {

    Context context;
    ArrayList<PriorityItem> priorities;

    public PriorityAdapter(Context context) {
        this.context = context;
        priorities = new ArrayList<>();
        // Codes run 1 to 4 in list order with the labels normal, high, medium and low, so code 2
        // is high and code 4 is low; getItem returns the PriorityItem that carries the code.
        priorities.add(new PriorityItem(1, context.getString(R.string.normal)));
        priorities.add(new PriorityItem(2, context.getString(R.string.high)));
        priorities.add(new PriorityItem(3, context.getString(R.string.medium)));
        priorities.add(new PriorityItem(4, context.getString(R.string.low)));
    }


    @Override
    public int getCount() {
        return priorities.size();
    }

    @Override
    public Object getItem(int position) {
        return priorities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so read the code from getItem instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.lay_hpriority, parent, false);
        PriorityItem data = priorities.get(position);
        TextView priorityText = view.findViewById(R.id.tv_Hpriority);
        priorityText.setText(data.getText());
        return view;
    }
}
