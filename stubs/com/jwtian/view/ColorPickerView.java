/*
 * Stand-in for the outside colour picker view com.jwtian.view.ColorPickerView, which no package
 * registry serves. FragmentLamp only declares a field of it; this is a plain View and draws nothing.
 */
package com.jwtian.view;

import android.content.Context;
import android.view.View;

public class ColorPickerView extends View {
	public ColorPickerView(Context context) {
		super(context);
	}
}
