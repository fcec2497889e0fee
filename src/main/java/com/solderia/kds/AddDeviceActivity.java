/*
 * Hosts the device-management screen: on creation it places an AddDevicesFrag in the
 * simple_fragment container without a back-stack entry. Its close handler pops a stacked fragment
 * if there is one and otherwise finishes the activity.
 */
package com.solderia.kds;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class AddDeviceActivity extends Activity {

    ListView list;
    DBAdapter database;
    ArrayList<Device> devices;
    CustomAdapter adapter;
    Button close;
    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddevicefrag);

        addFragment(new AddDevicesFrag(), false, 0);
    }
    /**
     * Replaces whatever occupies the container. Only when addToStack is true can
     * finishFragmentOrActivity or the back button return to the earlier fragment.
     */
    void addFragment(Fragment frag, boolean addToStack, int transition) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.replace(R.id.simple_fragment, frag);
        ft.setTransition(transition);
        if (addToStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * With an empty back stack, as after the initial addFragment call, this ends the activity.
     */
    public void finishFragmentOrActivity(View v) {
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

}
