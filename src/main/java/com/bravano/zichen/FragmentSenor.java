/*
 * Shows a sensor image and turns it by -60 degrees when senorAnimation is called. The turn spins
 * about the image's centre for 200 ms and slows towards its end. The image is found in
 * onCreateView, so calls made before that point have no view to animate.
 */
package com.bravano.zichen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class FragmentSenor extends Fragment {
	private ImageView senor;
	private SmartBT app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_senor, container, false);

		senor = v.findViewById(R.id.senor);

		return v;
	}

	public void senorAnimation() {
		// A new animation is built on each call, so repeated calls each run a full turn.
		senor.startAnimation(getRotateAnimation());
	}

	/**
	 * rotation by -60 degrees around the view's center
	 * @return RotateAnimation
	 */
	public Animation getRotateAnimation() {
		// Pivot values of 0.5 relative to self place the centre of rotation at the middle of the
		// view.
		RotateAnimation animation = new RotateAnimation(0, -60,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator( new DecelerateInterpolator());
		animation.setDuration(200);
		return animation;
	}
}
