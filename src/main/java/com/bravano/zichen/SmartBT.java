package com.bravano.zichen;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application state shared by the pages, and the one way lamp commands leave the app.
 */
public class SmartBT extends Application {
	public boolean Select_Lamp_uiFlags = true;
	public boolean Lamp_on_off;
	public int bright;
	public ArrayList<String> lightNameList = new ArrayList<String>();
	public boolean isSPPConnected;
	public String lastAddress;
	public SPPControlService mSPPControlService;
	public boolean gattDiscovered;
	public BluetoothAdapter mBtAdapter;
	/** Names given to devices, by device address. */
	public HashMap<String, String> btNameList = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		lightNameList.add(getString(R.string.light_name));
	}

	/**
	 * Writes the bytes to the SPP link. With no link up nothing is sent.
	 */
	public void commandsendBytes(byte[] bytes) {
		if (isSPPConnected && mSPPControlService != null) {
			mSPPControlService.write(bytes);
		}
	}
}
