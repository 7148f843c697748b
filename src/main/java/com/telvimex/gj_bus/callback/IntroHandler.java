package com.telvimex.gj_bus.callback;

import android.os.Handler;
import android.os.Message;

import com.telvimex.gj_bus.Activitys.Act_Intro;

public class IntroHandler extends Handler {
	public static Act_Intro acvity;
	public int what;

	public IntroHandler(int _what) {
		this.what = _what;
	}

	/**
	 * Ignores msg and passes the what fixed at construction to the static acvity, which must be
	 * set first.
	 */
	public void handleMessage(Message msg) {
		acvity.clearIntentExtras(what);
	}
}
