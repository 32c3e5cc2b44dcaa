/*
 * Hosts one fragment at a time in R.id.content, swapped by the four page buttons or by a tap on a
 * light name, and routes events to whichever page is showing. Discovery broadcasts and SPP state
 * changes reach the device page only while it is current, and accelerometer readings trigger the
 * animation only while the sensor page is current. Choosing a device replaces any
 * SPPControlService held by the shared SmartBT application. This activity keeps that application's
 * connection flags in step with the link's reported state.
 */
package com.bravano.zichen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The launcher activity: one page at a time (lamp, scene, sensor, devices) above a row of buttons
 * that switch between them. It opens the SPP link to the device tapped on the device page, hands
 * devices found by discovery to that page, and plays the sensor animation when the phone is shaken.
 */
public class MainActivity extends FragmentActivity implements FragmentSPP.OnFragmentSPPListener,
		FragmentLamp.LightNameOnClickListener, SPPControlService.OnSPPStateListener,
		SensorEventListener {
	/** An acceleration above twice gravity counts as a shake. */
	private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

	private SmartBT app;
	private SensorManager sensorManager;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so found devices arrive for the
	 * activity's whole life. They are dropped whenever the device page is not the one showing.
	 */
	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Fragment page = currentPage();
			if (page instanceof FragmentSPP) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A broadcast without an RSSI extra yields Short.MIN_VALUE rather than 0.
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				((FragmentSPP) page).addDevice(device, rssi, null, false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (SmartBT) getApplicationContext();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		findViewById(R.id.bt_lamp).setOnClickListener(new PageButton(FragmentLamp.class));
		findViewById(R.id.bt_scene).setOnClickListener(new PageButton(FragmentScene.class));
		findViewById(R.id.bt_senor).setOnClickListener(new PageButton(FragmentSenor.class));
		findViewById(R.id.bt_spp).setOnClickListener(new PageButton(FragmentSPP.class));
		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		// Runs only on first creation; after a recreation the fragment manager restores the page
		// that was showing, and this avoids replacing it with the lamp page.
		if (savedInstanceState == null) {
			showPage(new FragmentLamp());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a phone without an accelerometer no listener is registered, so shakes are never
		// reported.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so readings arrive only while the activity is
		// in the foreground.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(foundReceiver);
		super.onDestroy();
	}

	private class PageButton implements View.OnClickListener {
		private final Class<? extends Fragment> page;

		PageButton(Class<? extends Fragment> page) {
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			try {
				// newInstance needs a public no-argument constructor on each page class. A failure
				// there surfaces from the click as a RuntimeException.
				showPage(page.newInstance());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private void showPage(Fragment page) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commit();
	}

	private Fragment currentPage() {
		return getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Override
	public void onFragmentSPPSelected(BluetoothDevice device) {
		// Stopping the old link posts its disconnected state to the main thread before the new
		// service starts connecting on its own thread.
		if (app.mSPPControlService != null) {
			app.mSPPControlService.stop();
		}
		app.mSPPControlService = new SPPControlService(this);
		app.mSPPControlService.connect(device);
	}

	@Override
	public void onSPPStateChanged(BluetoothDevice device, boolean connected) {
		app.isSPPConnected = connected;
		// gattDiscovered simply mirrors the SPP link here, so both flags go false on disconnect.
		// lastAddress keeps the last successfully connected address.
		app.gattDiscovered = connected;
		if (connected) {
			app.lastAddress = device.getAddress();
		}
		Fragment page = currentPage();
		if (page instanceof FragmentSPP) {
			((FragmentSPP) page).setDeviceCheck(device, connected);
		}
	}

	@Override
	public void LightNameOnClick() {
		showPage(new FragmentSPP());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		Fragment page = currentPage();
		// This is the magnitude of the acceleration vector; at rest it is about 9.8. For example,
		// (25, 0, 9.8) gives about 26.9, which is above the threshold of about 19.6.
		if (page instanceof FragmentSenor && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			((FragmentSenor) page).senorAnimation();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
