/*
 * Lets a user raise a support ticket through one of three forms, chosen by the category spinner:
 * software (project, module, screen, priority and description), hardware (vehicle, priority and
 * description) or any other category (priority and two text fields). Spinner selections start
 * background requests through the shared SocketClient, and each reply fills the next spinner:
 * picking a project loads modules, and picking a module loads screens. The selected* fields hold
 * the latest pick from each list. Each submit button validates its form, builds one pipe-delimited
 * TICKETREGISTER line and hands it to TicketSubmitTask, whose reply either closes the screen or
 * shows a toast. Every request is a plain string whose fields are separated and ended by '|', and
 * every reply is parsed as JSON on the UI thread.
 */
package com.taltator.flitrack.vts.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.CategoryAdapter;
import com.taltator.flitrack.vts.adapters.ModuleAdapter;
import com.taltator.flitrack.vts.adapters.PriorityAdapter;
import com.taltator.flitrack.vts.adapters.ProjectAdapter;
import com.taltator.flitrack.vts.adapters.ScreenAdapter;
import com.taltator.flitrack.vts.adapters.VehicleAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.extra.SocketClient;
import com.taltator.flitrack.vts.model.CategoryItem;
import com.taltator.flitrack.vts.model.CodeTextPair;
import com.taltator.flitrack.vts.model.PriorityItem;
import com.taltator.flitrack.vts.model.ProjectItem;
import com.taltator.flitrack.vts.model.ScreenItem;
import com.taltator.flitrack.vts.model.VehicleItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and spinner listener, so onClick and onItemSelected branch on the
 * id of the view that raised the event.
 */
public class SupportTicket extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set to this activity in onCreate before setupViews runs, and passed to the toast and
     * no-internet helpers.
     */
    private Context context;
    /**
     * A single client is shared by every request task; onCreate creates it before any listener
     * that can start a task is attached.
     */
    private SocketClient apiClient;
    private Spinner categorySpinner,vehicleSpinner,hprioritySpinner;
    private Spinner projectSpinner;
    private Spinner moduleSpinner;
    private Spinner screenSpinner;
    private Spinner prioritySpinner;
    private EditText subjectEdit;
    private EditText messageEdit,messageOtherEdit;
    private EditText messageHardwareEdit;
    /**
     * Written into the slot after the user name on every TICKETREGISTER line.
     */
    int ticketFlag = 0;
    CategoryAdapter categoryAdapter;
    ProjectAdapter projectAdapter;
    ModuleAdapter moduleAdapter;
    ScreenAdapter screenAdapter;
    PriorityAdapter priorityAdapter;
    VehicleAdapter vehicleAdapter;
    PriorityAdapter hpriorityAdapter;
    AppPreferences session;
    /**
     * Latest item picked in each spinner. Each stays null until its spinner reports a selection,
     * which is why the software and hardware submit paths check their lists for null before
     * building a request.
     */
    CategoryItem selectedCategory;
    ProjectItem selectedProject;
    CodeTextPair selectedModule;
    ScreenItem selectedScreen;
    PriorityItem selectedPriority;
    VehicleItem selectedVehicle;
    PriorityItem selectedHpriority;
    private Button submitButton,submitHardwareButton,submitOtherButton;
    /**
     * Picks the status word written into the ticket: true gives Open and false gives Close.
     */
    boolean isOpen=true;;
    /**
     * Holds the status word of the latest submit; it is set just before the request line is built.
     */
    String ticketStatus;

    /**
     * Must run after setContentView and setSupportActionBar, because it looks up views by id and
     * sets the action bar title. It creates one adapter per spinner, giving the two priority
     * spinners separate PriorityAdapter instances, then registers this activity on every spinner
     * and submit button and attaches the adapters.
     */
    private void setupViews() {
        getSupportActionBar().setTitle(getString(R.string.add_ticket));
        session = new AppPreferences(this);
        categoryAdapter = new CategoryAdapter(this);
        projectAdapter = new ProjectAdapter(this);
        moduleAdapter = new ModuleAdapter(this);
        screenAdapter = new ScreenAdapter(this);
        priorityAdapter = new PriorityAdapter(this);
        vehicleAdapter =new VehicleAdapter(this);
        hpriorityAdapter = new PriorityAdapter(this);
        categorySpinner = findViewById(R.id.spinner_Category);
        projectSpinner = findViewById(R.id.spinner_Project);
        moduleSpinner = findViewById(R.id.spiner_Modul);
        screenSpinner = findViewById(R.id.spinner_Screen);
        prioritySpinner = findViewById(R.id.spinner_Priority);
        vehicleSpinner = findViewById(R.id.spiner_Vlist);
        hprioritySpinner = findViewById(R.id.spiner_Hpriority);
        subjectEdit = findViewById(R.id.ed_Subject);
        messageEdit = findViewById(R.id.edMessage);
        submitButton = findViewById(R.id.btn_Submit);
        submitHardwareButton = findViewById(R.id.btn_SubmitHardware);
        submitOtherButton = findViewById(R.id.btn_SubmitOther);
        messageOtherEdit = findViewById(R.id.ed_MessageOther);
        messageHardwareEdit = findViewById(R.id.edMessageHardware);
        categorySpinner.setOnItemSelectedListener(this);
        projectSpinner.setOnItemSelectedListener(this);
        moduleSpinner.setOnItemSelectedListener(this);
        screenSpinner.setOnItemSelectedListener(this);
        prioritySpinner.setOnItemSelectedListener(this);
        vehicleSpinner.setOnItemSelectedListener(this);
        hprioritySpinner.setOnItemSelectedListener(this);
        submitButton.setOnClickListener(this);
        submitHardwareButton.setOnClickListener(this);
        submitOtherButton.setOnClickListener(this);
        categorySpinner.setAdapter(categoryAdapter);
        projectSpinner.setAdapter(projectAdapter);
        moduleSpinner.setAdapter(moduleAdapter);
        screenSpinner.setAdapter(screenAdapter);
        prioritySpinner.setAdapter(priorityAdapter);
        vehicleSpinner.setAdapter(vehicleAdapter);
        hprioritySpinner.setAdapter(hpriorityAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_Submit:
                // the visible priority spinner's choice, whichever spinner was changed last
                selectedPriority = (PriorityItem) priorityAdapter.getItem(prioritySpinner.getSelectedItemPosition());
                // The network check comes first, so an offline user sees the no-internet message
                // even when fields are empty.
                if(NetworkUtil.isNetworkAvailable(SupportTicket.this))
                {
                    if (subjectEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_your_subject));
                    } else if (messageEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_your_description));
                    } else if (selectedProject == null || selectedModule == null || selectedScreen == null) {
                        AppUtils.showToast(context, getString(R.string.no_data_available));
                    }
                    else
                    {
                        if(isOpen)
                        {
                            ticketStatus="Open";
                            // Fields in order: status, subject, category, project, module, screen,
                            // a literal 0, an empty slot, priority, message, user name, flag and
                            // user id. For example, subject Login, category C, project 3, module
                            // 5, screen 8, priority 2, message Fails, user name user1, flag 0 and
                            // user id 12 give
                            // TICKETREGISTER|Open|Login|C|3|5|8|0||2|Fails|user1|0|12|.
                            new TicketSubmitTask().execute(new String[]{"TICKETREGISTER|"+ticketStatus+"|"+subjectEdit.getText().toString()+"|" + selectedCategory.getCode()+"|"+selectedProject.getCode()+"|"+ selectedModule.getCode() + "|"+selectedScreen.getCode()+"|0||"+selectedPriority.getCode()+"|"+ messageEdit.getText() +"|"+session.getUserName()+"|"+ticketFlag+"|"+session.getUserId()+"|"});

                        }
                        else
                        {
                            ticketStatus="Close";
                            new TicketSubmitTask().execute(new String[]{"TICKETREGISTER|"+ticketStatus+"|"+subjectEdit.getText().toString()+"|"+ selectedCategory.getCode()+"|"+selectedProject.getCode()+"|"+ selectedModule.getCode()+"|"+selectedScreen.getCode()+"|0|"+selectedPriority.getCode()+"|"+ messageEdit.getText()+"|"+session.getUserName()+"|"+ticketFlag+"|"+ session.getUserId() +"|"});

                        }
                    }
                }

                else
                {
                    NetworkUtil.showNoInternet(SupportTicket.this.context);
                }
                break;
            case R.id.btn_SubmitHardware:
                // The hardware form sends the item at the hardware priority spinner's position,
                // read from priorityAdapter, the list behind the software priority spinner.
                selectedPriority = (PriorityItem) priorityAdapter.getItem(hprioritySpinner.getSelectedItemPosition());
                if(NetworkUtil.isNetworkAvailable(SupportTicket.this))
                {
                    if (subjectEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_your_subject));
                    } else if (messageHardwareEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_your_description));
                    } else if (selectedVehicle == null) {
                        AppUtils.showToast(context, getString(R.string.select_vehicle_first));
                    }
                    else
                    {
                        if(isOpen)
                        {
                            ticketStatus="Open";
                            // The project, module and screen slots are sent as 0, and the vehicle
                            // code goes in the slot the software form fills with 0, followed by
                            // the empty slot. For example, vehicle 41 and priority 2 give
                            // ...|C|0|0|0|41||2|... in the middle of the line.
                            new TicketSubmitTask().execute(new String[]{"TICKETREGISTER|"+ticketStatus+"|"+subjectEdit.getText().toString()+"|"
                                    + selectedCategory.getCode()+"|0|0|0|"+
                                    selectedVehicle.getCode() +"||"+selectedPriority.getCode()+"|"+ messageHardwareEdit.getText() +"|"
                                    +session.getUserName()+"|"+ticketFlag+"|"+session.getUserId()+"|"});
                        }
                        else
                        {
                            ticketStatus="Close";
                            new TicketSubmitTask().execute(new String[]{"TICKETREGISTER|"+ticketStatus+"|"+subjectEdit.getText().toString()+"|"
                                    + selectedCategory.getCode()+"|0|0|0|"+
                                    selectedVehicle.getCode() +"||"+selectedPriority.getCode()+"|"+ messageHardwareEdit.getText()
                                    +"|"+session.getUserName()+"|"+ticketFlag+"|"+session.getUserId()+"|"});

                        }
                    }
                }

                else
                {
                    NetworkUtil.showNoInternet(SupportTicket.this);
                }
                break;
            case R.id.btn_SubmitOther:
                // This form also reads the hardware priority spinner, because the other-category
                // layout shows hprioritySpinner and hides prioritySpinner.
                selectedPriority = (PriorityItem) priorityAdapter.getItem(hprioritySpinner.getSelectedItemPosition());
                if(NetworkUtil.isNetworkAvailable(SupportTicket.this))
                {
                    if (subjectEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_your_subject));
                    } else if (messageOtherEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_enter_your_message));
                    }
                    else if (messageHardwareEdit.getText().toString().equals("")) {
                        AppUtils.showToast(context, getString(R.string.enter_your_description));
                    }
                    else if(isOpen)
                    {
                        ticketStatus="Open";
                        if(ticketStatus.equals("Open"))
                        {
                            // The project, module, screen and vehicle slots are all 0. The
                            // messageHardwareEdit text fills the slot the other two forms leave
                            // empty, and messageOtherEdit goes in the message slot. For example, a
                            // second text of Cable and priority 2 give ...|C|0|0|0|0|Cable|2|...
                            // in the middle of the line.
                            new TicketSubmitTask().execute(new String[]{"TICKETREGISTER|"+ticketStatus+"|"+subjectEdit.getText().toString()+"|"
                                    + selectedCategory.getCode()+"|0|0|0|0|"+
                                    messageHardwareEdit.getText().toString() +"|"+selectedPriority.getCode()+"|"+ messageOtherEdit.getText()
                                    +"|"+session.getUserName()+"|"+ticketFlag+"|"+session.getUserId()+"|"});

                        }
                        else
                        {
                            ticketStatus="Close";
                            new TicketSubmitTask().execute(new String[]{"TICKETREGISTER|"+ticketStatus+"|"+subjectEdit.getText().toString()+"|"
                                    + selectedCategory.getCode()+"|0|0|0|0|"+
                                    messageHardwareEdit.getText().toString()  +"|"+selectedPriority.getCode()+"|"+ messageOtherEdit.getText()
                                    +"|"+session.getUserName()+"|"+ticketFlag+"|"+session.getUserId()+"|"});

                        }
                    }
                }

                else
                {
                    NetworkUtil.showNoInternet(SupportTicket.this);
                }



                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__support_ticket);
        this.context=this;
        apiClient = new SocketClient(this);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Branches on the spinner's id, and each case reads the item at the reported position from
     * that spinner's own adapter. Picking a project or module starts the next request in the
     * chain, so changing the project reloads the modules, and picking a module then loads the
     * screens.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.spinner_Category:
                selectedCategory = (CategoryItem) categoryAdapter.getItem(position);
                // Category codes are compared with the software and hardware string resources, and
                // any other code falls to the third form. Each branch hides the other forms' views
                // and shows its own, so exactly one submit button is visible at a time.
                if(selectedCategory.getCode().equals(getString(R.string.software)))
                {
                    vehicleSpinner.setVisibility(View.GONE);
                    hprioritySpinner.setVisibility(View.GONE);
                    submitHardwareButton.setVisibility(View.GONE);
                    submitOtherButton.setVisibility(View.GONE);
                    messageOtherEdit.setVisibility(View.GONE);
                    messageHardwareEdit.setVisibility(View.GONE);
                    subjectEdit.setVisibility(View.VISIBLE);
                    categorySpinner.setVisibility(View.VISIBLE);
                    projectSpinner.setVisibility(View.VISIBLE);
                    moduleSpinner.setVisibility(View.VISIBLE);
                    screenSpinner.setVisibility(View.VISIBLE);
                    prioritySpinner.setVisibility(View.VISIBLE);
                    messageEdit.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    // The project list is fetched again every time software is picked, and picking
                    // a project then drives the module and screen requests.
                    new ProjectListTask().execute(new String[0]);
                }
                else if(selectedCategory.getCode().equals(getString(R.string.hardware)))
                {
                    projectSpinner.setVisibility(View.GONE);
                    moduleSpinner.setVisibility(View.GONE);
                    screenSpinner.setVisibility(View.GONE);
                    prioritySpinner.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.GONE);
                    messageOtherEdit.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    submitOtherButton.setVisibility(View.GONE);
                    subjectEdit.setVisibility(View.VISIBLE);
                    categorySpinner.setVisibility(View.VISIBLE);
                    vehicleSpinner.setVisibility(View.VISIBLE);
                    hprioritySpinner.setVisibility(View.VISIBLE);
                    messageHardwareEdit.setVisibility(View.VISIBLE);
                    submitHardwareButton.setVisibility(View.VISIBLE);
                    // The vehicle list is fetched again every time hardware is picked.
                    new VehicleListTask().execute(new String[0]);
                }
                else
                {
                    projectSpinner.setVisibility(View.GONE);
                    moduleSpinner.setVisibility(View.GONE);
                    screenSpinner.setVisibility(View.GONE);
                    prioritySpinner.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.GONE);
                    // The other form reuses messageHardwareEdit as its second text field, and its
                    // submit branch requires that field.
                    messageHardwareEdit.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    submitHardwareButton.setVisibility(View.GONE);
                    vehicleSpinner.setVisibility(View.GONE);
                    subjectEdit.setVisibility(View.VISIBLE);
                    categorySpinner.setVisibility(View.VISIBLE);
                    vehicleSpinner.setVisibility(View.GONE);
                    hprioritySpinner.setVisibility(View.VISIBLE);
                    messageOtherEdit.setVisibility(View.VISIBLE);
                    submitOtherButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.spinner_Project:
                selectedProject = (ProjectItem) projectAdapter.getItem(position);
                // For example, project code 3 and user id 12 give GETMODULES|3|12|.
                new ModuleListTask().execute(new String[]{"GETMODULES|" + selectedProject.getCode() + "|" + session.getUserId() + "|"});
                break;
            case R.id.spiner_Modul:
                selectedModule = (CodeTextPair) moduleAdapter.getItem(position);
                // This request also reads selectedProject, so it relies on a project having been
                // picked first. For example, module 5, user 12 and project 3 give
                // GETSCREENS|5|12|3|.
                new ScreenListTask().execute(new String[]{"GETSCREENS|" + selectedModule.getCode() + "|"+session.getUserId()+"|" + selectedProject.getCode()+"|"});
                break;
            case R.id.spiner_Vlist:
                selectedVehicle = (VehicleItem) vehicleAdapter.getItem(position);
            break;
            case R.id.spiner_Hpriority:
                selectedHpriority = (PriorityItem) hpriorityAdapter.getItem(position);
                // the hardware and other forms send selectedPriority: the same priority list
                selectedPriority = (PriorityItem) priorityAdapter.getItem(position);
                break;
            case R.id.spinner_Screen:
                selectedScreen = (ScreenItem) screenAdapter.getItem(position);
                break;
            case R.id.spinner_Priority:
                selectedPriority = (PriorityItem) priorityAdapter.getItem(position);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Sends the request line passed to execute and turns the reply, a JSON array of objects with
     * MODULEID and MODULENAME, into the module spinner's list. An AsyncTask instance runs only
     * once, so every request creates a new task.
     */
    public class ModuleListTask extends AsyncTask {

        String result;

        @Override
        protected String doInBackground(Object[] params) {
            return doRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The result field starts null, so if sendRequest throws before returning, null comes back
         * and onResult shows the connection toast.
         */
        protected String doRequest(String... params) {
            String request = params[0];
            try {
                result = apiClient.sendRequest(request);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                ArrayList<CodeTextPair> modules = new ArrayList<CodeTextPair>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonModule;
                    int id;
                    String name;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonModule = jsonArray.getJSONObject(i);
                        id = jsonModule.getInt("MODULEID");
                        name = jsonModule.getString("MODULENAME");
                        modules.add(new CodeTextPair(id, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                moduleAdapter.setModules(modules);
            } else
                Toast.makeText(SupportTicket.this.context, "Sorry Fail to connect", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds its own request from the session and ignores the empty array passed to execute. It
     * reads the reply as VEHICLEID and VEHICLENO pairs.
     */
    public class VehicleListTask extends AsyncTask {

        String result;

        @Override
        protected String doInBackground(Object[] params) {
            return doRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doRequest(String... params) {
            // For example, user id 12 gives GETVEHICLELIST|12|.
            String request = "GETVEHICLELIST"+ "|" + session.getUserId() +"|";
            try {
                result = apiClient.sendRequest(request);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                ArrayList<VehicleItem> vehicles = new ArrayList<VehicleItem>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonVehicle;
                    int id;
                    String name;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonVehicle = jsonArray.getJSONObject(i);
                        id = jsonVehicle.getInt("VEHICLEID");
                        name = jsonVehicle.getString("VEHICLENO");
                        vehicles.add(new VehicleItem(id, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As with modules, entries parsed before a failing element are kept, and a reply
                // that is not an array gives an empty list.
                vehicleAdapter.setVehicles(vehicles);
            } else
                Toast.makeText(SupportTicket.this.context, "Sorry Fail to connect", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds its own request from the session, ignoring execute's empty array, and reads the reply
     * as PROJECTID and PROJECTNAME pairs for the project spinner.
     */
    public class ProjectListTask extends AsyncTask {

        String result;

        @Override
        protected String doInBackground(Object[] params) {
            return doRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doRequest(String... params) {
            // For example, user id 12 gives GETPROJECTS|12|.
            String request = "GETPROJECTS"+ "|" + session.getUserId() +"|";
            try {
                result = apiClient.sendRequest(request);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                ArrayList<ProjectItem> projects = new ArrayList<ProjectItem>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonProject;
                    int id;
                    String name;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonProject = jsonArray.getJSONObject(i);
                        id = jsonProject.getInt("PROJECTID");
                        name = jsonProject.getString("PROJECTNAME");
                        projects.add(new ProjectItem(id, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entries parsed before a failing element are kept, and a reply that is not an
                // array gives the adapter an empty list.
                projectAdapter.setProjects(projects);
            } else
                Toast.makeText(SupportTicket.this.context, "Sorry Fail to connect", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends the GETSCREENS line that onItemSelected builds once a module is picked, and reads the
     * reply as MODULESCREENID and MODULESCREENNAME pairs for the screen spinner.
     */
    public class ScreenListTask extends AsyncTask {

        String result;

        @Override
        protected String doInBackground(Object[] params) {
            return doRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doRequest(String... params) {
            String request = params[0];
            try {
                result = apiClient.sendRequest(request);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                ArrayList<ScreenItem> screens = new ArrayList<ScreenItem>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonModuleScreen;
                    int id;
                    String name;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonModuleScreen = jsonArray.getJSONObject(i);
                        id = jsonModuleScreen.getInt("MODULESCREENID");
                        name = jsonModuleScreen.getString("MODULESCREENNAME");
                        screens.add(new ScreenItem(id, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entries parsed before a failing element are kept, and a reply that is not an
                // array gives the adapter an empty list.
                screenAdapter.setScreens(screens);
            } else
            Toast.makeText(SupportTicket.this.context, "Sorry Fail to connect", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the single TICKETREGISTER line that onClick builds for whichever form was submitted.
     */
    public class TicketSubmitTask extends AsyncTask {

        String result;

        @Override
        protected String doInBackground(Object[] params) {
            return doRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * As in the list tasks, a failure inside sendRequest leaves result null, and onResult then
         * shows the connection toast.
         */
        protected String doRequest(String... params) {
            String request = params[0];
            try {
                result = apiClient.sendRequest(request);
                Log.d("error", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        /**
         * Success is a JSON object carrying TICKETID; the id is stored in the session, the form
         * is cleared and the activity closes. If the reply is not an object or lacks TICKETID,
         * the screen stays open with what was typed and says the ticket was not submitted.
         */
        protected void onResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when TICKETID is missing or not a number, so the
                    // session and form are changed only after an id has been read.
                    int ticketId = jsonObject.getInt("TICKETID");
                    session.setTicketId(ticketId);
                    subjectEdit.setText("");
                    messageEdit.setText("");
                    messageHardwareEdit.setText("");
                    messageOtherEdit.setText("");
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, getString(R.string.task_not_submitted));
                }

            }
            else
                Toast.makeText(SupportTicket.this.context, "Sorry Fail to connect", Toast.LENGTH_LONG).show();
        }
    }
}
