package com.telvimex.gj_bus.callback;

import android.os.Handler;
import android.os.Message;

import com.telvimex.gj_bus.Activitys.Act_Intro;

public class IntroHandler extends Handler {
	public static Act_Intro activity;
	public int what;

	public IntroHandler(int what) {
		this.what = what;
	}

	/**
	 * Ignores msg and passes the what fixed at construction to the static activity, which must be
	 * set first.
	 */
	public void handleMessage(Message msg) {
		activity.clearIntentExtras(what);
	}
}
