/*
 * Reuses the web screen with the notice title; once the page is set up it clears the app-wide
 * new-notice flag, even when the intent carried no URL.
 */
package com.telvimex.gj_bus.Activitys;

import android.os.Bundle;

import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;

/**
 * 공지사항 화면: the web screen on the notice page. Opening it reads the new notice, so the
 * drawer screens drop their "New" badge when they resume.
 */
public class Act_Mobile_Web_Notice extends Act_Mobile_Web {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		My_Application.setNewNotice(false);
	}

	@Override
	protected int getPageTitle() {
		return R.string.nav_title_notice;
	}
}
