package com.bravano.zichen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

/**
 * Colour temperature presets: grid cells of a name and a swatch of an ARGB colour.
 */
public class AdapterGridColorTemp extends AdapterGridProfiles {
	public AdapterGridColorTemp(Context context, int[] names, int[] colors) {
		super(context, names, colors);
	}

	@Override
	protected void setImage(ImageView image, int position) {
		image.setImageDrawable(new ColorDrawable(images[position]));
	}
}
