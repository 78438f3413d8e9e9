/*
 * Backs a Filterable drop-down of Account objects. setAccounts makes the given list both the full
 * set and the shown set. The filter scans the full set and publishes a new list of matches as the
 * shown set, so every later filter pass starts again from all accounts. Rows show only the user
 * name.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.Account;

import java.util.ArrayList;

/**
 * The remembered logins offered under the user name field, filtered by a case-insensitive start
 * of the user name.
 */
public class AccountAdapter extends BaseAdapter implements Filterable {
    /**
     * items is what the list shows, and allItems is the full set the filter reads. They are the
     * same list after setAccounts, until a filter result replaces items.
     */
    private ArrayList<Account> items, allItems;
    private Context context;

    public AccountAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        allItems = new ArrayList<>();
    }

    public void setAccounts(ArrayList<Account> accounts) {
        allItems = accounts;
        items = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same account can get a different
        // id as the typed text changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, because its only content is the one label that is set
        // again below.
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.lay_account, parent, false);
        TextView label = v.findViewById(R.id.tv_account_name);
        label.setText(items.get(position).getUsername());
        return v;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Account> filterList = new ArrayList<>();
                // A null constraint becomes the empty prefix, which every user name starts with,
                // so all accounts come back. With "ab", both "abhi" and "ABC" match, since both
                // sides are lower-cased.
                String prefix = constraint == null ? "" : constraint.toString().toLowerCase();
                for (Account account : allItems) {
                    if (account.getUsername().toLowerCase().startsWith(prefix)) {
                        filterList.add(account);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filterList;
                results.count = filterList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread after performFiltering has run on a worker
                // thread. Only items is replaced; allItems keeps the full set.
                items = (ArrayList<Account>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
