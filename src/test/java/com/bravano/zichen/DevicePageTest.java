/*
 * Drives the device page on the two bonded devices set up by AppTestBase. It checks the listed
 * rows, discovery, connecting and disconnecting the lamp over SPP, and renaming. Rows are read by
 * building each one through the list's adapter, so the assertions see the same labels and check
 * state that getView produces.
 */
package com.bravano.zichen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;
import java.time.Duration;

/** The device page, and the SPP link it opens and closes. */
public class DevicePageTest extends AppTestBase {

	/**
	 * Builds a fresh row view for the position and reads its check box.
	 */
	boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.cb_check)).isChecked();
	}

	@Test
	public void listsEveryBondedDeviceOnceWithTheConnectedOneFirstAndChecked() throws Exception {
		app.btNameList.put(DESK, "Desk");
		// Leaving the device page and coming back rebuilds the list. The lamp's tick must
		// therefore come from the shared connection state rather than from the earlier row.
		connectLamp();
		open(R.id.bt_lamp);
		open(R.id.bt_spp);
		assertEquals(2, deviceList().getCount());
		// The lamp has no entry in btNameList, so its row shows the address as its name.
		assertEquals(LAMP, text(row(0), R.id.tv_name));
		assertTrue(checked(0));
		assertEquals("Desk", text(row(1), R.id.tv_name));
		assertFalse(checked(1));
	}

	@Test
	public void searchListsFoundDevicesAndStopsAfterFiveSeconds() {
		open(R.id.bt_spp);
		View search = activity.findViewById(R.id.sib_search);
		search.performClick();
		assertTrue(radio.isDiscovering());
		assertEquals(View.GONE, search.getVisibility());
		assertNotNull(activity.findViewById(R.id.iv_scan).getAnimation());

		// This address is not bonded, so it is appended as a third row and the RSSI of -60 is
		// shown with its address.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, radio.getRemoteDevice("00:11:22:33:44:77"))
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
		idle();
		assertEquals(3, deviceList().getCount());
		assertEquals("00:11:22:33:44:77  -60 dBm", text(row(2), R.id.tv_address));

		// Advancing the main looper's clock by five seconds runs the delayed stop of discovery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(radio.isDiscovering());
		assertEquals(View.VISIBLE, search.getVisibility());
	}

	@Test
	public void tappingADeviceConnectsItOverSpp() throws Exception {
		connectLamp();
		assertTrue(lamp.createRfcommSocketToServiceRecord(SPPControlService.SPP_UUID).isConnected());
		assertEquals(LAMP, app.lastAddress);
		assertTrue(app.gattDiscovered);
		assertTrue(checked(0));
	}

	@Test
	public void tappingTheConnectedDeviceDisconnectsItAndNothingMoreIsSent() throws Exception {
		PipedInputStream lampHears = connectLamp();
		// Tapping the device that is already connected closes the link instead of reconnecting it.
		tap(deviceList(), 0);
		assertFalse(lamp.createRfcommSocketToServiceRecord(SPPControlService.SPP_UUID).isConnected());
		assertFalse(app.isSPPConnected);
		assertFalse(app.gattDiscovered);
		assertFalse(checked(0));
		app.commandsendBytes(new byte[] { 8, 6, 1 });
		// With no expected bytes, this passes only if the lamp heard nothing at all after the
		// disconnect.
		assertHeard(lampHears);
	}

	@Test
	public void longPressRenamesADeviceButNotToAnEmptyName() {
		open(R.id.bt_spp);
		longPress(deviceList(), 1);
		rename(ShadowDialog.getLatestDialog(), "Desk lamp");
		assertEquals("Desk lamp", app.btNameList.get(DESK));
		assertEquals("Desk lamp", text(row(1), R.id.tv_name));

		longPress(deviceList(), 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The empty name is rejected, so row 1 keeps "Desk lamp". button2 is the dialog's negative
		// button.
		rename(dialog, "");
		assertEquals("Desk lamp", text(row(1), R.id.tv_name));
		dialog.findViewById(android.R.id.button2).performClick();
		assertFalse(dialog.isShowing());
	}
}
