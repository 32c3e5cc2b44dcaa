/*
 * Shows a grid of twelve scene buttons and sends the chosen scene to the lamp. Labels and icons
 * are paired by index. A tap sends command 0x0806 followed by the scene number position + 1, so
 * the first button sends 1 and the last sends 12, through the shared SmartBT application.
 */
package com.bravano.zichen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

public class FragmentScene extends Fragment{

	private int[] names = new int[] { R.string.profiles1, R.string.profiles2,
			R.string.profiles3, R.string.profiles4, R.string.profiles5,
			R.string.profiles6, R.string.profiles7, R.string.profiles8,
			R.string.profiles9, R.string.profiles10, R.string.profiles11,
			R.string.profiles12 };
	private int[] images = new int[] { R.drawable.scene_btn01_nor,
			R.drawable.scene_btn02_nor, R.drawable.scene_btn03_nor,
			R.drawable.scene_btn04_nor, R.drawable.scene_btn05_nor,
			R.drawable.scene_btn06_nor, R.drawable.scene_btn07_nor,
			R.drawable.scene_btn08_nor, R.drawable.scene_btn09_nor,
			R.drawable.scene_btn10_nor, R.drawable.scene_btn11_nor,
			R.drawable.scene_btn12_nor };

	private SmartBT app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scene, container, false);
		app = (SmartBT) getActivity().getApplicationContext();

		GridView gridView = v.findViewById(R.id.gv_profiles);
		gridView.setAdapter(new AdapterGridProfiles(getActivity(), names,
				images));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The scene number is one-based: grid position 0 goes out as 1.
				app.commandsendBytes(new byte[] { (byte) SmartBTCommand.COMMAND_HI(0x0806), 
						(byte) SmartBTCommand.COMMAND_LO(0x0806), (byte) (position + 1) });
			}
		});

		return v;
	}
}
