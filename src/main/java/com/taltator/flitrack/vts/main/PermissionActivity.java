package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.PermissionAdapter;
import com.taltator.flitrack.vts.model.PermissionItem;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

/**
 * Lists the app's runtime permissions with their state. A tap on a missing one asks for it; a tap
 * on a granted one, or on one the system no longer asks for, opens the app's settings page.
 */
public class PermissionActivity extends BaseActivity implements PermissionAdapter.PermissionClickListener {

    private PermissionAdapter permissionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.permissions));

        RecyclerView rvPermission = findViewById(R.id.rv_permission);
        rvPermission.setLayoutManager(new LinearLayoutManager(this));
        permissionAdapter = new PermissionAdapter(this, this);
        rvPermission.setAdapter(permissionAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The states change outside this screen too (system settings), so they are read again.
        loadPermissions();
    }

    private void loadPermissions() {
        ArrayList<PermissionItem> items = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            int status = ContextCompat.checkSelfPermission(this, permission);
            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                items.add(new PermissionItem(permission, getString(R.string.read_phone_state), getString(R.string.read_phone_description), status));
            } else {
                items.add(new PermissionItem(permission, getString(R.string.location), getString(R.string.access_fine_location_description), status));
            }
        }
        permissionAdapter.setPermissions(items);
    }

    @Override
    public void onItemClick(int position) {
        PermissionItem item = permissionAdapter.getPermission(position);
        if (item.getStatus() == PackageManager.PERMISSION_GRANTED) {
            openAppSettings();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{item.getPermission()}, position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denied without a rationale means the system will not ask again: only the settings page
        // can grant it now.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            openAppSettings();
        }
        loadPermissions();
    }
}
