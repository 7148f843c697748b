/*
 * Shows a web page inside the app. onCreate builds the toolbar with the title from getPageTitle,
 * enables JavaScript and loads the URL from the intent; a subclass changes only the title or adds
 * work after super.onCreate. Back walks the WebView's history before leaving, and every resume
 * reports a screen view named after the running class, so a subclass is counted under its own
 * name.
 */
package com.telvimex.gj_bus.Activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;

/**
 * 웹 화면: NavigationHelper가 넘긴 mobile_url_data_key의 주소를 보여준다 (푸시 상세, 배너 링크).
 * Without a URL the page stays empty.
 */
public class Act_Mobile_Web extends AppCompatActivity {

	private Tracker tracker;
	protected WebView webView;

	@Override
	protected void onResume() {
		super.onResume();
		// When the application gives no tracker, the resume simply skips the hit.
		if (tracker != null) {
			tracker.setScreenName(getClass().getSimpleName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobile_web);
		tracker = ((My_Application) getApplication()).getTracker();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// getPageTitle is called here, inside super.onCreate for a subclass, so an override must
		// not read fields that the subclass sets only after super.onCreate returns.
		actionBar.setTitle(getPageTitle());

		webView = findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 페이지 안의 링크도 이 화면에서 연다.
		webView.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("mobile_url_data_key");
		if (CommonUtils.getInstance().isNotNullOrEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	protected int getPageTitle() {
		return R.string.page_name_mobile_web;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
