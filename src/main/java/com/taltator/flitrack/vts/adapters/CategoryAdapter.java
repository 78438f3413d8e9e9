/*
 * Supplies a list with three categories: software, hardware and other, in that order, each built
 * from a string resource. getView shows a category's code, which here is that same string, and
 * getItemId is the position.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.CategoryItem;

import java.util.ArrayList;

/**
 * Fixed list of ticket categories built from string resources. Each code is the category's
 * shown name, which SupportTicket compares with the software and hardware strings.
 */
public class CategoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<CategoryItem> categories;

    public CategoryAdapter(Context context) {
        this.context = context;
        categories = new ArrayList<>();
        // This order fixes the positions: 0 is software, 1 is hardware and 2 is other.
        categories.add(new CategoryItem(context.getString(R.string.software)));
        categories.add(new CategoryItem(context.getString(R.string.hardware)));
        categories.add(new CategoryItem(context.getString(R.string.other)));
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.lay_category, parent, false);
        TextView categoryText = view.findViewById(R.id.tv_category);
        categoryText.setText(categories.get(position).getCode());
        return view;
    }
}
