/*
 * Backs a grid with one cell per entry of the names array. getView reuses the recycled view or
 * inflates item_grid, sets the name from the string resource at that position and hands the image
 * view to setImage, which subclasses may override to paint the image another way. The names and
 * images arrays run in parallel; getCount follows names, so images needs at least as many entries.
 */
package com.bravano.zichen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid cells of a name (string resource) and an image (drawable resource), one per position.
 */
public class AdapterGridProfiles extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int[] names;
	protected final int[] images;

	public AdapterGridProfiles(Context context, int[] names, int[] images) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.images = images;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(R.layout.item_grid, parent, false);
		((TextView) v.findViewById(R.id.tv_name)).setText(names[position]);
		setImage((ImageView) v.findViewById(R.id.iv_image), position);
		return v;
	}

	/**
	 * AdapterGridColorTemp overrides this to paint a solid ARGB colour instead of loading a
	 * drawable resource.
	 */
	protected void setImage(ImageView image, int position) {
		image.setImageResource(images[position]);
	}
}
