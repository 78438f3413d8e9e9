/*
 * Shows a list of chat messages, picking a right-side or left-side row layout per message and
 * filling in its message, date and author texts. setMessages replaces the whole list and refreshes
 * the view, and getView builds a new row on every call without reusing convertView.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.model.ChatMessage;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	private Context context;
	private TextView messageText, dateText, updatedByText;
	AppPreferences session;

	public ChatAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list object itself, then tells the attached list view to redraw.
	 */
	public void setMessages(ArrayList<ChatMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage data = messages.get(position);

		View v;
		// Preferences are read again for each row, so the author check below uses the user name
		// stored at that moment.
		session = new AppPreferences(context);
		// messages written by the logged-in user are shown on the right side
		if (data.getUpdatedBy().equals(session.getUserName()))
			v = LayoutInflater.from(context).inflate(
					R.layout.lay_chatrightside, parent, false);
		else
			v = LayoutInflater.from(context).inflate(R.layout.lay_chatleftside,
					parent, false);
		// These three fields are overwritten on every call and only ever refer to the row being
		// built.
		messageText = v.findViewById(R.id.txt_msg);
		dateText = v.findViewById(R.id.txt_date);
		updatedByText = v.findViewById(R.id.txt_updatedby);
		messageText.setText(data.getMessage());
		dateText.setText(data.getDate());
		updatedByText.setText(data.getUpdatedBy());
		return v;
	}
}
