package com.bravano.zichen;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One SPP (RFCOMM) link to the lamp. The link is opened on a thread of its own; every change of
 * state reaches the listener on the main thread.
 */
public class SPPControlService {
	private static final String TAG = "SPPControlService";
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public interface OnSPPStateListener {
		public void onSPPStateChanged(BluetoothDevice device, boolean connected);
	}

	private final OnSPPStateListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothDevice device;
	private volatile BluetoothSocket socket;
	private volatile OutputStream out;

	public SPPControlService(OnSPPStateListener listener) {
		this.listener = listener;
	}

	public void connect(final BluetoothDevice device) {
		this.device = device;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket = s;
					s.connect();
					out = s.getOutputStream();
					notifyState(true);
				} catch (IOException e) {
					Log.e(TAG, "connect failed", e);
					stop();
				}
			}
		}).start();
	}

	public synchronized void write(byte[] bytes) {
		if (out == null) {
			return;
		}
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
			stop();
		}
	}

	/** Closes the link; the listener hears that the device is no longer connected. */
	public synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
		socket = null;
		out = null;
		notifyState(false);
	}

	private void notifyState(final boolean connected) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSPPStateChanged(device, connected);
			}
		});
	}
}
