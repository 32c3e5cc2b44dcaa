package com.bravano.zichen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;

import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Starts the launcher activity on a phone with an accelerometer, its radio on and two bonded
 * devices, the lamp first. The lamp hears what the app writes to its SPP socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String LAMP = "00:11:22:33:44:55";
	static final String DESK = "00:11:22:33:44:66";
	MainActivity activity;
	SmartBT app;
	BluetoothAdapter radio = BluetoothAdapter.getDefaultAdapter();
	BluetoothDevice lamp = radio.getRemoteDevice(LAMP);

	@Before
	public void startApp() {
		shadowOf(radio).setState(BluetoothAdapter.STATE_ON);
		shadowOf(radio).setBondedDevices(new LinkedHashSet<BluetoothDevice>(
				Arrays.asList(lamp, radio.getRemoteDevice(DESK))));
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		app = (SmartBT) activity.getApplication();
	}

	@After
	public void resetRadio() {
		ShadowBluetoothDevice.reset();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	<T extends Fragment> T open(int pageButton) {
		activity.findViewById(pageButton).performClick();
		idle();
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	ListView deviceList() {
		return activity.findViewById(R.id.lv_devices);
	}

	/** The row of the device list at a position, as the list shows it. */
	View row(int position) {
		return deviceList().getAdapter().getView(position, null, deviceList());
	}

	void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	void longPress(ListView list, int position) {
		// The press is consumed, so releasing it does not also tap the row.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		idle();
	}

	static void rename(Dialog dialog, String name) {
		((EditText) dialog.getCurrentFocus()).setText(name);
		dialog.findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the lamp on the device page, waits until the link is up and gives what the lamp hears. */
	PipedInputStream connectLamp() throws Exception {
		open(R.id.bt_spp);
		tap(deviceList(), 0);
		for (int i = 0; i < 500 && !app.isSPPConnected; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(app.isSPPConnected);
		return shadowOf(lamp.createRfcommSocketToServiceRecord(SPPControlService.SPP_UUID))
				.getOutputStreamSink();
	}

	/** Asserts that the lamp has heard exactly these bytes since the last call. */
	static void assertHeard(PipedInputStream lampHears, int... expected) throws Exception {
		byte[] want = new byte[expected.length];
		for (int i = 0; i < want.length; i++) {
			want[i] = (byte) expected[i];
		}
		byte[] got = new byte[lampHears.available()];
		lampHears.read(got);
		assertArrayEquals(want, got);
	}
}
