/*
 * Lists Bluetooth devices for a classic serial connection and lets the user pick, disconnect or
 * rename one. Paired devices are shown as soon as the activity is created, and the search button
 * adds a 5-second discovery scan. Tapping a device passes it to the host activity through
 * OnFragmentSPPListener, unless it is the device already connected, in which case that
 * connection's service is stopped. Names the user types are stored in app.btNameList keyed by
 * address and applied when rows are added. The adapter is created only in onActivityCreated, so
 * the public list methods work only after that point.
 */
package com.bravano.zichen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Set;

public class FragmentSPP extends Fragment {

	/**
	 * Set in onAttach from the host activity and used to hand the chosen device onward.
	 */
	OnFragmentSPPListener mListener;

	private BleDevicesAdapter adapter;
	private ListView lv_devices;
	private Button sib_search;
	private AlertDialog renameDialog;
	private SmartBT app;
	Animation scanAnim;
	private ImageView iv_scan;

	public interface OnFragmentSPPListener {
		public void onFragmentSPPSelected(BluetoothDevice device);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken in onCreate, so the application is available before any view handler runs.
		app = (SmartBT) getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout is not attached to or measured against container.
		View v = inflater.inflate(R.layout.list_devices_spp, null);
		scanAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scan);
		scanAnim.setInterpolator(new LinearInterpolator());
		lv_devices = v.findViewById(R.id.lv_devices);
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Discovery is stopped and the search button restored before connecting.
				cancelDiscovery();
				setViewInitialState();
				BluetoothDevice bd = (BluetoothDevice) adapter
						.getItem(position);
				// Tapping the device already connected to, matched by app.lastAddress, disconnects
				// it. Any other device goes to the activity.
				if (app.isSPPConnected
						&& bd.getAddress().equals(app.lastAddress)) {
					app.mSPPControlService.stop();
					// The service reference is cleared after stopping, so other code must check it
					// for null.
					app.mSPPControlService = null;
				} else {
					mListener.onFragmentSPPSelected(bd);
				}
			}
		});

		lv_devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				BluetoothDevice bd = (BluetoothDevice) adapter
						.getItem(position);
				showReameDialog(bd);
				// The long press is consumed, so releasing it does not also tap the device.
				return true;
			}
		});
		sib_search = v.findViewById(R.id.sib_search);
		iv_scan = v.findViewById(R.id.iv_scan);
		sib_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden and disabled for the scan, and the spinning image takes its
				// place until the delayed task below runs.
				clearAll();
				sib_search.setVisibility(View.GONE);
				sib_search.setEnabled(false);
				// Paired devices are listed again first, because clearAll empties the list.
				addPairedDevices();
				doDiscovery();
				iv_scan.setVisibility(View.VISIBLE);
				if(scanAnim!=null)
					iv_scan.startAnimation(scanAnim);
				// After 5 seconds discovery is cancelled and the button comes back. The Handler
				// posts to the thread that made it, here the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cancelDiscovery();
						setViewInitialState();
					}
				}, 5000);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here, after onCreateView has set lv_devices.
		adapter = new BleDevicesAdapter(getActivity());
		lv_devices.setAdapter(adapter);
		// A device from an earlier GATT session is shown checked when its saved address is valid.
		if (app.gattDiscovered
				&& BluetoothAdapter.checkBluetoothAddress(app.lastAddress)) {
			addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress), 0, null, true);
		}
		// app.mBtAdapter must be set before addPairedDevices, which reads it.
		app.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		addPairedDevices();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentSPPListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with the activity's name in the message.
			throw new ClassCastException(activity.toString()
					+ " must implement");
		}
	}

	public void clearList() {
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	public void clearAll() {
		adapter.clearAll();
		adapter.notifyDataSetChanged();
	}

	public void addDevice(BluetoothDevice device, int rssi, String scanResult,
			boolean check) {
		// A name the user stored for this address is passed along with the device.
		adapter.addDevice(device, app.btNameList.get(device.getAddress()),
				rssi, scanResult, check);
		adapter.notifyDataSetChanged();
	}

	public void setDeviceCheck(BluetoothDevice device, boolean check) {
		adapter.setDeviceCheck(device, check);
		adapter.notifyDataSetChanged();
	}

	private void showReameDialog(final BluetoothDevice device) {
		final EditText rename = new EditText(getActivity());
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.rename)
				.setView(rename)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = rename.getText().toString();
								if (name.length() > 0) {
									app.btNameList.put(device.getAddress(), name);
									adapter.renameDevice(device, name);
									adapter.notifyDataSetChanged();
									renameDialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								renameDialog.dismiss();
							}
						});
		renameDialog = b.show();
	}

	private void cancelDiscovery() {
		if (app.mBtAdapter.isDiscovering()) {
			app.mBtAdapter.cancelDiscovery();
		}
	}

	private void doDiscovery() {
		// A scan already running is cancelled first, so every search restarts discovery.
		if (app.mBtAdapter.isDiscovering()) {
			app.mBtAdapter.cancelDiscovery();
		}
		app.mBtAdapter.startDiscovery();
	}

	public void setViewInitialState() {
		sib_search.setEnabled(true);
		iv_scan.clearAnimation();
		iv_scan.setVisibility(View.GONE);
		sib_search.setVisibility(View.VISIBLE);
	}

	private void addPairedDevices() {
		Set<BluetoothDevice> pairedDevices = app.mBtAdapter
				.getBondedDevices();
		// With no paired devices the list is left as it is.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				String address = device
						.getAddress();
				addDevice(app.mBtAdapter.getRemoteDevice(address),
						0, null, false);
				// the connected device is marked as checked
				if (address.equals(app.lastAddress) && app.isSPPConnected) {
					// The same device is added a second time with check set to true, which
					// updates its row.
					addDevice(
							app.mBtAdapter
									.getRemoteDevice(app.lastAddress),
							0, null, true);
				}
			}
		}
	}

}
