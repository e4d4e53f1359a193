/*
 * Lists the paired Bluetooth devices, one row each with name and address. Tapping a row returns
 * that device's address as a result extra under BLUETOOTH_ADDRESS_KEY and closes the screen. The
 * names and addresses are filled together in onCreate, so a list position indexes both. Leaving by
 * the back button finishes without setting a result.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

//蓝牙打印机选择：列出已配对设备，返回所选设备的地址
public class BlueToothActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Extra key under which the caller reads the chosen address from the result Intent.
     */
    public static final String BLUETOOTH_ADDRESS_KEY = "bluetooth_address";
    /**
     * Same order as the displayed rows, so a clicked position maps straight to its address.
     */
    private final List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the saved orientation preference before the layout is built.
        setRequestedOrientation(AppPreferences.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_activity);
        TitleBar titleBar = (TitleBar) findViewById(R.id.bluetooth_titleBar);
        titleBar.setLeftBackground();
        titleBar.setLeftText(R.string.back);
        titleBar.hideRightButton();
        titleBar.setTitleRes(R.string.bluetooth_select);
        titleBar.setTitleBarListener(new BackTitleBarListener(this));

        List<String> names = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and the list then stays
        // empty.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // The row text puts the name on one line and the address on the next.
                names.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ListView list = (ListView) findViewById(R.id.bluetooth_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the same list that filled addresses, so it is always in range here.
        setResult(RESULT_OK, new Intent().putExtra(BLUETOOTH_ADDRESS_KEY, addresses.get(position)));
        finish();
    }
}
