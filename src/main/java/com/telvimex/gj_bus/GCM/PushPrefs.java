package com.telvimex.gj_bus.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
	
	public static String getPushState(Context context) {
		
		// Mode 0 is MODE_PRIVATE. Returns "X" when nothing was ever stored.
		SharedPreferences prefs = context.getSharedPreferences("push_state_key", 0);
		return prefs.getString("push_state_value", "X");
	}

	public static void setPushState(Activity context, String pushState) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"push_state_key", 0).edit();
		editor.remove("push_state_value");
		
		editor.putString("push_state_value", pushState);
		// commit writes synchronously, so a following getPushState sees the new value.
		editor.commit();
	}

}
