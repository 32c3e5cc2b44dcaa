/*
 * Shows the lamp control screen and turns each touch into a byte command sent through the shared
 * SmartBT application object. Every packet starts with the high and low bytes of a command code
 * from SmartBTCommand, followed by that command's values. Power state and brightness are read from
 * the application when the view is built, and the power box is ticked again after each slider or
 * preset change. The shared send_flag stops those ticks from also sending a power command. A timer
 * created with the view is cancelled in onDestroyView, and light names come from app.lightNameList
 * and can be renamed in place.
 */
package com.bravano.zichen;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jwtian.view.ColorPickerView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentLamp extends Fragment {
	/**
	 * Names and swatch colours are paired by index for the first colour-temperature grid, so a
	 * grid position picks both its label and its swatch.
	 */
	private int[] names1 = new int[] {R.string.ct1,R.string.ct2,R.string.ct3};
	private int[] images1 = new int[] { 0xDDDDDDDD,0xFFE5E5FE,0xFFFCD856};
	/**
	 * The second grid uses the same pairing, and its positions are offset by 3 when sent, so they
	 * continue the first grid's values 1 to 3 as 4 and 5.
	 */
	private int[] names2 = new int[] {R.string.ct4, R.string.ct5};
	private int[] images2 = new int[] {0xFFF29C27, 0xFFEE8026 };
	private SeekBar sb_lumin;
	private SeekBar sb_cool_warm;
	private AlertDialog ad;
	private AlertDialog renameDialog;
	private CheckBox cb_power;
	/**
	 * While false, ticking cb_power only updates the box and sends no power command; every code
	 * path that clears it sets it back to true afterwards.
	 */
	private boolean send_flag = true;
	private ArrayAdapter<String> adapter;
	private SmartBT app;
	private int posi;
	/**
	 * Polled by the timer task, which sends ledr, ledg and ledb once when this is true and clears
	 * it first, so each request produces a single packet.
	 */
	private boolean RGBsend_flag = false;
	private int ledr;
	private int ledg;
	private int ledb;
	private ColorPickerView cpv;
	private Timer timer;
	/**
	 * Index of the colour the next click sends, kept between 0 (off) and 6 (magenta).
	 */
	private int colorselcet = 0;
	ArrayList<ImageButton> al_ib;
	ArrayList<ImageButton> al_ib1;
	ImageButton ib_blue;
	ImageButton ib_colortemp1;
	ImageButton ib_colortemp2;
	ImageButton ib_colortemp3;
	ImageButton ib_colortemp4;
	ImageButton ib_colortemp5;
	ImageButton ib_colortemp6;
	ImageButton ib_green;
	ImageButton ib_lblue;
	ImageButton ib_purple;
	ImageButton ib_red;
	ImageButton ib_yellow;
	/**
	 * Implemented by the host activity and called when a light name in the list is tapped.
	 */
	public interface LightNameOnClickListener {
		public void LightNameOnClick();
	}

	LightNameOnClickListener lnListenr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lamp, container, false);
		// RGB
		app = (SmartBT) getActivity().getApplicationContext();
		// The colour selector row is shown only when the application flag is set, and the click
		// handler below is attached only in that case too.
		if(app.Select_Lamp_uiFlags){
			v.findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.rl_select).setVisibility(View.GONE);
		}
		
		if (app.Select_Lamp_uiFlags) {
			RelativeLayout select = v
					.findViewById(R.id.rl_select);
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label is looked up inside the clicked row itself, because this v is the
					// click's view, not the inflated layout.
					TextView textcorlor = v
							.findViewById(R.id.textcorlor);
					// Index 0 sends black, which gives 0, 0, 0 as the off value.
					int color = 0x00000000;
					if (colorselcet == 0) {
						color = 0x00000000;
					} else if (colorselcet == 1) {
						color = Color.RED;
					} else if (colorselcet == 2) {
						color = Color.YELLOW;
					} else if (colorselcet == 3) {
						color = Color.GREEN;
					} else if (colorselcet == 4) {
						color = Color.CYAN;
					} else if (colorselcet == 5) {
						color = Color.BLUE;
					} else if (colorselcet == 6) {
						color = Color.MAGENTA;
					}
					if (colorselcet == 0) {
						textcorlor.setText(R.string.textcorloroff);
					} else if (colorselcet == 1) {
						textcorlor.setText(R.string.textcorlorred);
					} else if (colorselcet == 2) {
						textcorlor.setText(R.string.textcorloryellow);
					} else if (colorselcet == 3) {
						textcorlor.setText(R.string.textcorlorgreen);
					} else if (colorselcet == 4) {
						textcorlor.setText(R.string.textcorlorlblue);
					} else if (colorselcet == 5) {
						textcorlor.setText(R.string.textcorlorblue);
					} else if (colorselcet == 6) {
						textcorlor.setText(R.string.textcorlorpurple);
					}

					// The colour for the current index is sent first, then the index advances and
					// wraps after 6. For example, index 6 sends Color.MAGENTA and the next click
					// sends index 0.
					colorselcet++;

					if (colorselcet > 6)
						colorselcet = 0;

					// Each channel is 0 to 255. For Color.RED this gives 255, 0, 0, and the byte
					// cast sends 255 as 0xFF.
					ledr = Color.red(color);
					ledg = Color.green(color);
					ledb = Color.blue(color);
					// Five bytes go out: command 0x0802 as high and low bytes, then red, green and
					// blue.
					app.commandsendBytes(new byte[] {
							(byte) SmartBTCommand.COMMAND_HI(0x0802),
							(byte) SmartBTCommand.COMMAND_LO(0x0802),
							(byte) ledr, (byte) ledg, (byte) ledb });
				}
			});
		}

		ListView lv_light = v.findViewById(R.id.lv_light);
		// The adapter shows app.lightNameList directly, so the rename dialog can edit that list
		// and only needs notifyDataSetChanged to refresh the rows.
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, app.lightNameList);
		lv_light.setAdapter(adapter);
		lv_light.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is not passed on, so the activity gets only the event.
				lnListenr.LightNameOnClick();
			}
		});
		lv_light.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so it does not also count as a tap.
				showReameDialog(position);
				return true;
			}
		});

		cb_power = v.findViewById(R.id.cb_pwoer);
		// The box is set before its listener is attached, so restoring the saved state sends
		// nothing.
		if (app.Lamp_on_off) {
			cb_power.setChecked(true);
		} else {
			cb_power.setChecked(false);
		}
		// Only zh-CN and zh-TW locales get the Chinese power button artwork.
		if (isChineseSetting()) {
			cb_power.setButtonDrawable(R.drawable.button_power_zh);
		} else {
			cb_power.setButtonDrawable(R.drawable.button_power);
		}
		cb_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only user-driven changes reach the lamp here. The sliders and presets clear
				// send_flag before ticking the box.
				if (send_flag) {
					app.commandsendBytes(new byte[] {
							(byte) SmartBTCommand.COMMAND_HI(0x0805),
							(byte) SmartBTCommand.COMMAND_LO(0x0805), (byte) (isChecked ? 1 : 0) });
				}
			}
		});

		// 亮度
		sb_lumin = v.findViewById(R.id.sb_lumin);
		// A maximum of 255 keeps each value within one byte. For example, 200 is cast to the byte
		// 0xC8.
		sb_lumin.setMax(255);
		// The slider starts at the brightness stored in the application.
		sb_lumin.setProgress(app.bright);
		sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Turning brightness up implies the lamp is on, so the box is ticked with sending
				// suppressed and the power flag is stored in the application.
				send_flag = false;
				// This box is found through the activity rather than the cb_power field, so it
				// needs the fragment to be attached to an activity.
				CheckBox cb_power = getActivity().findViewById(
						R.id.cb_pwoer);
				cb_power.setChecked(true);
				app.Lamp_on_off = true;
				//亮度调节指令
				app.commandsendBytes(new byte[] {
						(byte) SmartBTCommand.COMMAND_HI(0x0801),
						(byte) SmartBTCommand.COMMAND_LO(0x0801),
						(byte) seekBar.getProgress() });

				// The flag is restored after the brightness command is sent.
				send_flag = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		// 冷暖
		sb_cool_warm = v.findViewById(R.id.sb_cool_warm);
		sb_cool_warm.setMax(255);
		// The cool/warm slider always starts at the midpoint 128, and its position is not read
		// back from the application.
		sb_cool_warm.setProgress(128);
		sb_cool_warm
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						app.Lamp_on_off = true;
						// The box is ticked silently as with brightness, but here send_flag is
						// restored before command 0x0807 goes out.
						send_flag = false;
						cb_power.setChecked(true);
						send_flag = true;
						app.commandsendBytes(new byte[] {
								(byte)SmartBTCommand.COMMAND_HI(0x0807),
								(byte)SmartBTCommand.COMMAND_LO(0x0807), (byte) seekBar.getProgress() });
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

		GridView gridView = v.findViewById(R.id.gv_color_temp1);
		gridView.setAdapter(new AdapterGridColorTemp(getActivity(), names1,
				images1));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each preset moves the slider to match: positions 0, 1 and 2 give 0, 85 and 128.
				// For example, the second item sets 85 and sends value 2.
				if (position == 0) {
					sb_cool_warm.setProgress(0);
				} else if (position == 1) {
					sb_cool_warm.setProgress(85);
				} else if (position == 2) {
					sb_cool_warm.setProgress(128);
				}
				// The box is ticked with sending suppressed, then command 0x0809 carries the
				// preset number position + 1.
				send_flag = false;
				cb_power.setChecked(true);
				send_flag = true;
				app.Lamp_on_off = true;
				// 指定温度指令
				app.commandsendBytes(new byte[] {
						(byte)SmartBTCommand.COMMAND_HI(0x0809),
								(byte) SmartBTCommand.COMMAND_LO(0x0809), (byte) (position + 1) });

			}
		});

		gridView = v.findViewById(R.id.gv_color_temp2);
		gridView.setAdapter(new AdapterGridColorTemp(getActivity(), names2,
				images2));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Positions 0 and 1 move the slider to 170 and 255 and send preset values 4 and 5
				// with the same 0x0809 command.
				if (position == 0) {
					sb_cool_warm.setProgress(170);
				} else if (position == 1) {
					sb_cool_warm.setProgress(255);
				}
				app.Lamp_on_off = true;
				send_flag = false;
				cb_power.setChecked(true);
				send_flag = true;
				app.commandsendBytes(new byte[] {
						(byte)SmartBTCommand.COMMAND_HI(0x0809),
						(byte)SmartBTCommand.COMMAND_LO(0x0809), (byte) (position + 4) });

			}
		});


		// Each created view gets its own timer thread, and onDestroyView cancels it.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer's thread, not the UI thread, and reads fields that UI
				// handlers write.
				if (RGBsend_flag) {
					RGBsend_flag = false;
					app.commandsendBytes(new byte[] {
							(byte)SmartBTCommand.COMMAND_HI(0x0802),
							(byte)SmartBTCommand.COMMAND_LO(0x0802), (byte) ledr,
							(byte) ledg, (byte) ledb });
					send_flag = true;
				}
			}
		};
		// The first check runs after 200 ms and then repeats every 200 ms, so at most one colour
		// packet goes out per 200 ms.
		timer.schedule(task, 200, 200);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this, the task would keep running after the view is gone, and a new timer would
		// be added each time the view is rebuilt.
		timer.cancel();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the activity does not implement
		// LightNameOnClickListener.
		lnListenr = (LightNameOnClickListener) activity;
	}

	public boolean isChineseSetting() {
		String language_tag = getLanguageEnv();
		// Any other Chinese region, such as zh with country hk, returns plain "zh" and so gives
		// false.
		if (language_tag != null
				&& (language_tag.trim().equals("zh-CN") || language_tag.trim()
						.equals("zh-TW"))) {
			return true;
		} else {
			return false;
		}
	}

	private String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		// The country is lower-cased before the comparisons below. For example, zh_CN becomes "cn"
		// and yields "zh-CN".
		String country = l.getCountry().toLowerCase(l);
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}

		// For a locale not matched above, only the bare language code is returned, such as "en".
		return language;
	}

	private void showReameDialog(int position) {
		final EditText rename = new EditText(getActivity());
		// The position is kept in a field so the OK handler can write to that list slot later.
		posi = position;
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.rename)
				.setView(rename)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = rename.getText().toString();
								// An empty entry leaves the name unchanged.
								if (name.length() > 0) {
									app.lightNameList.set(posi, name);
									adapter.notifyDataSetChanged();
									renameDialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								renameDialog.dismiss();
							}
						});
		renameDialog = b.show();
	}
}
