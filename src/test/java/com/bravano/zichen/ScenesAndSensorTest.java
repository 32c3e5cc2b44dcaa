/*
 * Checks the scene grid and the shake handling of the sensor page. The scene test connects the
 * lamp first so a tapped cell's command can be read from the lamp's side. The sensor test relies
 * only on the accelerometer installed by AppTestBase, whose readings reach MainActivity's
 * registered listener.
 */
package com.bravano.zichen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.PipedInputStream;

/** The scene and sensor pages. */
public class ScenesAndSensorTest extends AppTestBase {

	@Test
	public void tappingAScenePlaysItsNumber() throws Exception {
		PipedInputStream lampHears = connectLamp();
		open(R.id.bt_scene);
		GridView grid = activity.findViewById(R.id.gv_profiles);
		assertEquals(12, grid.getCount());
		View cell = grid.getAdapter().getView(11, null, grid);
		assertEquals("Meditation", text(cell, R.id.tv_name));
		assertEquals(R.drawable.scene_btn12_nor, shadowOf(
				((ImageView) cell.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
		// Position 11 is the last of the twelve cells, and the lamp hears 12, one more than the
		// position.
		grid.performItemClick(null, 11, 11);
		assertHeard(lampHears, 0x08, 0x06, 12);
	}

	void accelerate(float x) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The z axis is fixed at gravity, so x alone decides whether the magnitude crosses
		// MainActivity's threshold of twice gravity.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { x, 0, SensorManager.GRAVITY_EARTH }).build());
	}

	@Test
	public void shakingThePhoneTurnsTheSensorImage() {
		open(R.id.bt_senor);
		ImageView senor = activity.findViewById(R.id.senor);
		// x of 0 gives a magnitude of about 9.8, below the threshold of about 19.6, so there is no
		// animation. x of 25 gives about 26.9, which starts the rotation.
		accelerate(0);
		assertNull(senor.getAnimation());
		accelerate(25);
		assertTrue(senor.getAnimation() instanceof RotateAnimation);
	}
}
