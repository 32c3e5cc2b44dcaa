/*
 * Keeps an in-memory list of rows keyed by device address and draws them with the item_device
 * layout. addDevice inserts or updates a row, while renameDevice and setDeviceCheck only change
 * rows that are already listed and ignore unknown devices. getView chooses the label each row
 * shows. None of these methods notifies the list view, so whoever changes the rows has to trigger
 * the redraw.
 */
package com.bravano.zichen;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The device list: one row per device address, showing its name, address, RSSI and whether it is
 * the connected one.
 */
public class BleDevicesAdapter extends BaseAdapter {
	private static class Row {
		BluetoothDevice device;
		String name;
		int rssi;
		boolean check;
	}

	private final LayoutInflater inflater;
	private final ArrayList<Row> rows = new ArrayList<Row>();

	public BleDevicesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Compares addresses rather than object identity, so two BluetoothDevice objects for the same
	 * address share one row. This is a linear scan that returns null when no row matches.
	 */
	private Row find(BluetoothDevice device) {
		for (Row row : rows) {
			if (row.device.getAddress().equals(device.getAddress())) {
				return row;
			}
		}
		return null;
	}

	/** A device already listed has its row updated. */
	public void addDevice(BluetoothDevice device, String name, int rssi, String scanResult,
			boolean check) {
		// A new device is appended, so rows keep the order in which devices were first added.
		Row row = find(device);
		if (row == null) {
			row = new Row();
			rows.add(row);
		}
		row.device = device;
		row.name = name;
		row.rssi = rssi;
		row.check = check;
	}

	public void renameDevice(BluetoothDevice device, String name) {
		Row row = find(device);
		if (row != null) {
			row.name = name;
		}
	}

	public void setDeviceCheck(BluetoothDevice device, boolean check) {
		Row row = find(device);
		if (row != null) {
			row.check = check;
		}
	}

	public void clear() {
		rows.clear();
	}

	public void clearAll() {
		clear();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position).device;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(R.layout.item_device, parent, false);
		Row row = rows.get(position);
		// The label falls back from the given name, to the device's own name, to its address. A
		// device with neither name shows as "00:11:22:33:44:55".
		String name = row.name != null ? row.name : row.device.getName();
		// An RSSI of exactly 0 is treated as unknown and shows the bare address. Otherwise -60
		// gives "00:11:22:33:44:77  -60 dBm".
		String address = row.device.getAddress();
		((TextView) v.findViewById(R.id.tv_name)).setText(name != null ? name : address);
		((TextView) v.findViewById(R.id.tv_address)).setText(
				row.rssi != 0 ? address + "  " + row.rssi + " dBm" : address);
		((CheckBox) v.findViewById(R.id.cb_check)).setChecked(row.check);
		return v;
	}
}
