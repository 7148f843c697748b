/*
 * Stores the push on/off state as one string in the private preferences file "push_state_key";
 * registerDevice reads it, and only "Y" (any case) means enable there.
 */
package com.telvimex.gj_bus.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
	
	/**
	 * Works with any Context, while setPushState takes an Activity.
	 */
	public static String getPushState(Context context) {
		
		// Returns "X" when nothing was ever stored.
		SharedPreferences prefs = context.getSharedPreferences("push_state_key", Context.MODE_PRIVATE);
		return prefs.getString("push_state_value", "X");
	}

	public static void setPushState(Activity context, String pushState) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"push_state_key", Context.MODE_PRIVATE).edit();
		editor.remove("push_state_value");
		
		editor.putString("push_state_value", pushState);
		// commit writes to disk synchronously on the calling thread, unlike apply.
		editor.commit();
	}

}
