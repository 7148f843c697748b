/*
 * Keeps one ResultListener and one VoidCallback in static fields, so every instance reads and
 * writes the same pair, including the lazily created shared one from getInstance.
 */
package com.telvimex.gj_bus.callback;

import java.util.ArrayList;

public class ListenerHub {
	private static final String TAG = ListenerHub.class.getSimpleName();
	private static ListenerHub instance = null;
	private ArrayList<Object> items;
	static ResultListener listener;
	static VoidCallback callback;

	public static ListenerHub getInstance() {
		if (instance == null) {
			instance = new ListenerHub();
		}
		return instance;
	}

	public ListenerHub() {
		items = new ArrayList<Object>();
	}

	public ResultListener getListener() {
		return listener;
	}

	public static void setListener(ResultListener resultlistener) {
		listener = resultlistener;
	}

	public VoidCallback getCallback() {
		return callback;
	}

	/**
	 * Although this is an instance method, it replaces the static callback that every instance
	 * sees.
	 */
	public void setCallback(VoidCallback voidCallback) {
		callback = voidCallback;
	}

	public interface ResultListener {
		public void onResult();
	}

	public interface VoidCallback {
		public void onEvent();
	}

}
