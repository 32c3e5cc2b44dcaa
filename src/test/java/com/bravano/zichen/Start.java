package com.bravano.zichen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app under Robolectric as a phone does, opens each page in turn
 * and writes a picture of the screen for each to target/page-NAME.png. `mvn test -Dtest=Start`
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
	@Test
	public void showEachPage() throws Exception {
		int[] buttons = { R.id.bt_lamp, R.id.bt_scene, R.id.bt_senor, R.id.bt_spp };
		String[] names = { "lamp", "scene", "sensor", "devices" };
		for (int i = 0; i < buttons.length; i++) {
			open(buttons[i]);
			View screen = activity.getWindow().getDecorView();
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/page-" + names[i] + ".png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
