/*
 * Shows the message thread of one support ticket and lets the user post a reply or open and close
 * the ticket. initViews reads the ticket's subject, last updater, open flag and id from the intent
 * and starts LoadMessagesTask to fetch the thread. Each of the three AsyncTasks sends one
 * pipe-separated command through the shared SocketClient on a background thread and reads the JSON
 * reply on the main thread. A successful send or status change finishes the activity. The status
 * switch in the menu is set from isOpen each time the menu is built.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.ChatAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.extra.SocketClient;
import com.taltator.flitrack.vts.model.ChatMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private FragmentManager fragmentManager;
    private ListView messageListView;
    private EditText messageInput;
    private ImageView sendButton;
    /**
     * Read from the TICKETID extra, defaulting to 1 when it is missing; every command sent from
     * this screen names this ticket.
     */
    private int ticketId;
    /**
     * Created empty once in initViews, filled by LoadMessagesTask and handed whole to the adapter.
     */
    private ArrayList<ChatMessage> messages;
    private ChatAdapter messageAdapter;
    /**
     * Scratch fields overwritten for each row LoadMessagesTask parses.
     */
    private int fetchedTicketId;
    private String updatedDate;
    private String updatedBy;
    private String description;
    private String status;
    private AppPreferences session;
    private SocketClient socketClient;
    /**
     * STATUS value of the last SendMessageTask reply that parsed.
     */
    private String resultStatus;

    /**
     * The local updatedBy, shown as the toolbar subtitle, is separate from the field of that name
     * filled per row by LoadMessagesTask. Messages load only when the network is available;
     * otherwise the list stays empty and nothing here retries.
     */
    private void initViews() {
        String subject = getIntent().getStringExtra("SUBJECT");
        String updatedBy = getIntent().getStringExtra("UPDATEDBY");
        isOpen = getIntent().getStringExtra("ISOPEN");
        ticketId = getIntent().getIntExtra("TICKETID", 1);
        fragmentManager = getSupportFragmentManager();
        messageInput = findViewById(R.id.edMessage);
        messageListView = findViewById(R.id.msgview);
        getSupportActionBar().setTitle(subject);
        getSupportActionBar().setSubtitle(updatedBy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        messages = new ArrayList<>();
        messageAdapter = new ChatAdapter(getApplicationContext());
        messageListView.setAdapter(messageAdapter);
        sendButton = findViewById(R.id.btnSendMessage);
        sendButton.setOnClickListener(this);
        // session is created here, before any click or switch toggle can start a task that reads
        // its user id and name.
        session = new AppPreferences(getApplicationContext());
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            new LoadMessagesTask().execute();
        } else {
            NetworkUtil.showNoInternet(getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Raw ISOPEN extra; only the exact string "true" marks the ticket open when the menu is built.
     */
    private String isOpen;
    /**
     * Status word sent by the last switch change, either "Open" or "Close".
     */
    private String newStatus;

    /**
     * Send button handler. A blank or whitespace-only message shows a toast and sends nothing.
     * Otherwise the untrimmed text goes out as SENDTICKETDATA|ticket|text|userId|userName|.
     */
    @Override
    public void onClick(View v) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            String err = getString(R.string.please_input_some_text);
            if (messageInput.getText().toString().trim().length() == 0) {
                AppUtils.showToast(context, err);
            } else {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    new SendMessageTask().execute(
                            "SENDTICKETDATA|" + ticketId + "|" + messageInput.getText().toString() + "|" + session.getUserId() + "|" + session.getUserName() + "|"
                    );
                } else {
                    NetworkUtil.showNoInternet(context);
                }
            }
        } else {
            NetworkUtil.showNoInternet(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity__chat);
        context = this;
        socketClient = new SocketClient(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initViews();
    }

    /**
     * The switch state is set before its listener is attached, so building or rebuilding the menu
     * sends no status request. Only a user toggle does, with "Open" when turned on and "Close"
     * when turned off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        MenuItem switchMenuItem = menu.findItem(R.id.swDeactivatechat);
        SwitchCompat statusSwitch = (SwitchCompat) switchMenuItem.getActionView();
        if (isOpen != null && isOpen.equals("true")) {
            statusSwitch.setChecked(true);
        } else {
            statusSwitch.setChecked(false);
        }
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newStatus = "Open";
                    new StatusUpdateTask().execute("TICKETSTATUSREGISTER|" + ticketId + "|" + newStatus + "|" + session.getUserId() + "|" + session.getUserName() + "|"
                    );
                } else {
                    newStatus = "Close";
                    new StatusUpdateTask().execute("TICKETSTATUSREGISTER|" + ticketId + "|" + newStatus + "|" + session.getUserId() + "|" + session.getUserName() + "|"
                    );
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The Up arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a TICKETSTATUSREGISTER command for this ticket. On SUCCESS it starts a reload and
     * finishes the activity; any other STATUS shows a toast and rebuilds the menu so the switch
     * returns to isOpen. A reply that is not JSON or lacks STATUS is only logged, leaving the
     * switch where the user put it.
     */
    public class StatusUpdateTask extends AsyncTask<String, Void, String> {
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String data = param[0];
            try {
                result = socketClient.sendRequest(data);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when sendRequest throws or the server cannot be reached. onPostExecute
            // then tells so and shows the switch as it was.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("STATUS");
                    if (status.equals("SUCCESS")) {
                        new LoadMessagesTask().execute();
                        finish();
                    } else {
                        AppUtils.showToast(context, getString(R.string.task_not_submitted));
                        invalidateOptionsMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(context, getString(R.string.oops_something_wrong_server));
                // The menu is built again from isOpen, so the switch shows the unchanged status.
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Posts one message. A non-SUCCESS reply shows a toast, a reply that is not JSON or lacks
     * STATUS is only logged, and a null result gets the server-error toast.
     */
    public class SendMessageTask extends AsyncTask<String, Void, String> {
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String data = param[0];
            try {
                result = socketClient.sendRequest(data);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    resultStatus = jsonObject.getString("STATUS");
                    if (resultStatus.equals("SUCCESS")) {
                        // A successfully sent message closes the chat screen.
                        // The text is cleared only now, so a failed send keeps it.
                        messageInput.setText("");
                        finish();
                    } else {
                        AppUtils.showToast(context, getString(R.string.task_not_submitted));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(context, getString(R.string.oops_something_wrong_server));
            }
        }
    }

    /**
     * Ignores its parameters and asks for GETTICKETDATA|ticket|. The reply is read as a JSON array
     * of rows with TICKETID, UPDATEDDATE, UPDATEDBY, DESCRIPTION and STATUS, and each row becomes
     * a ChatMessage appended to messages.
     */
    public class LoadMessagesTask extends AsyncTask<String, Void, String> {
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String message = "GETTICKETDATA|" + ticketId + "|";
            try {
                result = socketClient.sendRequest(message);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        fetchedTicketId = row.getInt("TICKETID");
                        updatedDate = row.getString("UPDATEDDATE");
                        updatedBy = row.getString("UPDATEDBY");
                        description = row.getString("DESCRIPTION");
                        status = row.getString("STATUS");
                        ChatMessage message = new ChatMessage(fetchedTicketId, description, updatedDate, updatedBy, status);
                        messages.add(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so rows parsed before the bad one are still
                // shown. A null result skips this step and leaves the list as it was, without any
                // toast.
                messageAdapter.setMessages(messages);
            }
        }
    }
}
