/*
 * Shows a picker of one gateway's stored RF devices and hands the chosen address code back to the
 * caller. onCreate loads the list once into rfDevices and builds the row labels in the same order,
 * so onListItemClick can use a clicked position directly as an index into rfDevices.
 */
package com.pelralia.bachmannsmart.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelralia.bachmannsmart.R;
import com.pelralia.bachmannsmart.dao.RfDeviceDao;
import com.pelralia.bachmannsmart.domain.RFDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the RF devices stored for the gateway of extra "mac", of extra "type" where given; the
 * picked one is returned as RESULT_OK with its "address_code".
 */
public class AddSceneDeviceSearchAddressActivity extends ListActivity {

    /**
     * Kept so that a clicked row maps back to its device; the rows and the entries share one
     * order.
     */
    private List<RFDevice> rfDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_address);
        Intent intent = getIntent();
        // A missing "type" extra gives null, which findByGateway reads as every type; the default
        // 0 is never used, because hasExtra is checked first.
        Integer type = intent.hasExtra("type") ? intent.getIntExtra("type", 0) : null;
        rfDevices = new RfDeviceDao().findByGateway(intent.getStringExtra("mac"), type);
        List<String> names = new ArrayList<String>();
        for (RFDevice device : rfDevices) {
            names.add(device.getDeviceName() + " (" + device.getAddressCode() + ")");
        }
        setListAdapter(new ArrayAdapter<String>(this, R.layout.custom_spinner_dropdown_item, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        data.putExtra("address_code", rfDevices.get(position).getAddressCode());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
