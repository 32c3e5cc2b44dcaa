/*
 * Checks the lamp page's controls against the bytes the connected lamp hears: the power box, the
 * brightness and cool/warm sliders, the colour temperature preset grids, the colour cycle button
 * and the light name list. Most tests first connect through connectLamp, then set shared SmartBT
 * state such as Lamp_on_off or bright, then open the lamp page, which reads that state when it is
 * built. assertHeard drains the lamp's stream each time, so each check sees only the bytes sent
 * since the previous one.
 */
package com.bravano.zichen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;
import java.util.Locale;

/** The lamp page. */
public class LampPageTest extends AppTestBase {

	/** Connects the lamp, then opens the lamp page with the lamp on or off. */
	PipedInputStream openLampPage(boolean on) throws Exception {
		PipedInputStream lampHears = connectLamp();
		// Must be set before the page opens, because the power box takes its initial state from
		// it.
		app.Lamp_on_off = on;
		open(R.id.bt_lamp);
		return lampHears;
	}

	CheckBox power() {
		return activity.findViewById(R.id.cb_pwoer);
	}

	SeekBar slider(int id) {
		return activity.findViewById(id);
	}

	/**
	 * setProgress alone is not treated as a finished drag, so the stop-tracking callback is
	 * invoked directly to run the page's release handling.
	 */
	void release(int id, int progress) {
		slider(id).setProgress(progress);
		shadowOf(slider(id)).getOnSeekBarChangeListener().onStopTrackingTouch(slider(id));
	}

	/**
	 * The grid's click listener gets a null view, so the page's handling must depend only on the
	 * position.
	 */
	void tapCell(int grid, int position) {
		((GridView) activity.findViewById(grid)).performItemClick(null, position, position);
	}

	@Test
	public void powerBoxSwitchesTheLamp() throws Exception {
		PipedInputStream lampHears = openLampPage(true);
		assertTrue(power().isChecked());
		power().performClick();
		assertHeard(lampHears, 0x08, 0x05, 0x00);
		power().performClick();
		assertHeard(lampHears, 0x08, 0x05, 0x01);
	}

	/**
	 * The default locale is changed before the page is built, and the check reads back which
	 * drawable resource the power box was created from.
	 */
	int powerDrawableIn(Locale locale) {
		Locale.setDefault(locale);
		open(R.id.bt_lamp);
		return shadowOf(power().getButtonDrawable()).getCreatedFromResId();
	}

	@Test
	public void powerBoxHasItsOwnDrawableInChinaAndTaiwanOnly() {
		Locale locale = Locale.getDefault();
		try {
			// zh_TW gets the special drawable while zh_HK does not. The finally block restores the
			// locale so later tests are unaffected.
			assertEquals(R.drawable.button_power_zh, powerDrawableIn(Locale.TAIWAN));
			assertEquals(R.drawable.button_power, powerDrawableIn(new Locale("zh", "HK")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void brightnessTurnsTheLampOnWithoutAPowerCommand() throws Exception {
		// The slider starts at the stored 100. Releasing it at 200 sends 0x08, 0x01, 200, and the
		// power box and Lamp_on_off turn on even though no 0x08, 0x05 command is heard.
		app.bright = 100;
		PipedInputStream lampHears = openLampPage(false);
		assertEquals(100, slider(R.id.sb_lumin).getProgress());
		release(R.id.sb_lumin, 200);
		assertHeard(lampHears, 0x08, 0x01, 200);
		assertTrue(power().isChecked());
		assertTrue(app.Lamp_on_off);
	}

	@Test
	public void coolWarmSliderSendsItsValue() throws Exception {
		PipedInputStream lampHears = openLampPage(true);
		// With no value set beforehand, the cool/warm slider starts at 128.
		assertEquals(128, slider(R.id.sb_cool_warm).getProgress());
		release(R.id.sb_cool_warm, 30);
		assertHeard(lampHears, 0x08, 0x07, 30);
	}

	@Test
	public void colourTemperaturePresetsMoveTheSliderAndSendTheirNumber() throws Exception {
		PipedInputStream lampHears = openLampPage(true);
		GridView grid = activity.findViewById(R.id.gv_color_temp1);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Daylight", text(cell, R.id.tv_name));
		assertEquals(0xFFE5E5FE,
				((ColorDrawable) ((ImageView) cell.findViewById(R.id.iv_image)).getDrawable()).getColor());
		// Cell 1 of the first grid moves the slider to 85 and sends 0x02. Cell 1 of the second
		// grid moves it to 255 and sends 0x05.
		tapCell(R.id.gv_color_temp1, 1);
		assertEquals(85, slider(R.id.sb_cool_warm).getProgress());
		assertHeard(lampHears, 0x08, 0x09, 0x02);
		tapCell(R.id.gv_color_temp2, 1);
		assertEquals(255, slider(R.id.sb_cool_warm).getProgress());
		assertHeard(lampHears, 0x08, 0x09, 0x05);
	}

	@Test
	public void colourCycleSendsEachColourAndWrapsAfterPurple() throws Exception {
		PipedInputStream lampHears = openLampPage(true);
		View select = activity.findViewById(R.id.rl_select);
		// Eight clicks step through off, red, yellow, green, cyan, blue, magenta and back to off.
		// A ninth click starts again at red.
		int[][] colours = { { 0, 0, 0 }, { 255, 0, 0 }, { 255, 255, 0 }, { 0, 255, 0 },
				{ 0, 255, 255 }, { 0, 0, 255 }, { 255, 0, 255 }, { 0, 0, 0 } };
		for (int[] c : colours) {
			select.performClick();
			assertHeard(lampHears, 0x08, 0x02, c[0], c[1], c[2]);
		}
		assertEquals("Colour: off", text(select, R.id.textcorlor));
		select.performClick();
		assertEquals("Colour: red", text(select, R.id.textcorlor));
	}

	/**
	 * Counts live threads whose names start with "Timer-", the default name java.util.Timer gives
	 * its thread.
	 */
	static long timers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void lightNamesAreRenamedAndOpenTheDevicePage() throws Exception {
		open(R.id.bt_lamp);
		// Taken after the lamp page is open, so the count includes that page's timer.
		long running = timers();
		ListView names = activity.findViewById(R.id.lv_light);
		longPress(names, 0);
		rename(ShadowDialog.getLatestDialog(), "Bedroom");
		assertEquals("Bedroom", names.getAdapter().getItem(0));
		longPress(names, 0);
		rename(ShadowDialog.getLatestDialog(), "");
		assertEquals("Bedroom", names.getAdapter().getItem(0));
		tap(names, 0);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content)
				instanceof FragmentSPP);
		// Leaving the lamp page stops its timer.
		for (int i = 0; i < 100 && timers() == running; i++) {
			// The timer thread ends asynchronously after cancellation, so this polls for up to
			// about a second before asserting.
			Thread.sleep(10);
		}
		assertEquals(running - 1, timers());
	}
}
