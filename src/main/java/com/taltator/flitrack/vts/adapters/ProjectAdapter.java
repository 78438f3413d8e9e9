package com.taltator.flitrack.vts.adapters;

import android.content.Context;

import com.taltator.flitrack.vts.model.CodeTextPair;
import com.taltator.flitrack.vts.model.ProjectItem;

import java.util.ArrayList;

/**
 * ModuleAdapter for projects: the rows show each item's text, and getItem returns the ProjectItem.
 */
public class ProjectAdapter extends ModuleAdapter {

    public ProjectAdapter(Context context) {
        super(context);
    }

    public void setProjects(ArrayList<ProjectItem> projects) { setModules(new ArrayList<CodeTextPair>(projects)); }
}
