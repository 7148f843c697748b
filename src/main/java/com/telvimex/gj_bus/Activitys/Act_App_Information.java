/*
 * Builds the app's information screen: description texts, a push-notification switch synced with a
 * server, the stored data version, contact and site links, and a grid of related apps loaded from
 * a remote list. onCreate looks up every view before setupContents fills them, because each setter
 * writes into those fields. Two LoadingTask subclasses do the network work off the UI thread.
 * AppListTask feeds showAppList. PushUpdateTask reports back to handlePushUpdateResult, which
 * reverts the switch on failure. onDestroy cancels whichever task is still running, and deviceId
 * is carried across recreation through the saved instance state.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.Bean.Search_Bean2;
import com.telvimex.gj_bus.Bean.Timed_Info_Bean;
import com.telvimex.gj_bus.GCM.PushPrefs;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.parser.AppListParser;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.RemoteClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Act_App_Information extends AppCompatActivity {
	
	private final static String logTag = Act_App_Information.class.getSimpleName();
	private com.google.android.gms.analytics.Tracker tracker;
	
	private AppCompatActivity activity;
	private CommonUtils utils;
	private AppListTask appListTask;
	
	private TextView appInfoText;
	private TextView serviceInfoText;
	
	private PrefsStore appInfoHelper;
	private SwitchCompat pushSwitch;
	private PushUpdateTask pushUpdateTask;
	
	private TextView dbVersionText;
	private TextView busInfoUrlText;
	private TextView bugReportText;
	private TextView homePageText;
	
	private LinearLayout appLayout;
	
	private String deviceId;

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker comes from the application object and can be null, so the screen-view hit is
		// only sent when it exists.
		if(tracker != null) {
			tracker.setScreenName(Act_App_Information.logTag);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A task that has already finished is left alone; only pending or running tasks are
		// cancelled so their callbacks don't touch views of a destroyed screen.
		if(appListTask != null && appListTask.getStatus() != AsyncTask.Status.FINISHED) {
			appListTask.cancel(true);
		}
		
		if (pushUpdateTask != null && pushUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
			pushUpdateTask.cancel(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.act_app_information);
		tracker = ((My_Application) getApplication()).getTracker();
		
		activity = this;
		utils = CommonUtils.getInstance();
		appInfoHelper = new PrefsStore();
	    
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		//actionBar options ~!
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.page_name_info);
		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_app_bar);
		if(collapsingToolbarLayout != null) {
			// Only a CollapsingToolbarLayout shows its own title; copying the action bar title
			// keeps both bars in step.
			if(shouldSetCollapsingTitle()) {
				collapsingToolbarLayout.setTitle(actionBar.getTitle());
			}
		}
		
	    appInfoText = findViewById(R.id.tv_app_info);
	    serviceInfoText = findViewById(R.id.tv_service_info);
	    
	    // 푸시 스위치 셋팅
	    pushSwitch = findViewById(R.id.switch_push);
	    
	    dbVersionText = findViewById(R.id.tv_cur_db_ver);
	    busInfoUrlText = findViewById(R.id.tv_bus_info_url);
	    bugReportText = findViewById(R.id.tv_bug_report);
	    homePageText = findViewById(R.id.tv_home_page);
	    
	    appLayout = findViewById(R.id.layout_app);
	    
	    // A recreated screen reuses the id it saved, so a push update after rotation goes out
	    // under the same device id.
	    if (savedInstanceState != null) {
	    	deviceId = savedInstanceState.getString("key_device_id");
	    } else {
	    	deviceId = My_Application.getAppDeviceId();
	    }
	    
	    // Must run after every findViewById above, since each setup step writes into those view
	    // fields.
	    setupContents();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("key_device_id", deviceId);
	}

	private void setupContents() {
		
		// 앱 설명
		setAppDescription();
		// 서비스 설명
		setServiceDescription();
		
		// 푸시 설정
		setupPushSwitch();
		
		// 버전 정보
		setVersionInfo();
		
		// 관련 사이트 링크
		setBusInfoLink();
		setBugReportLink();
		setHomePageLink();
		
		loadAppList();
	}
	
	/**
	 * 앱 기본설명
	 */
	private void setAppDescription() {
		// The app-name resource appears both inside the sentence and as a highlight key, so
		// createHighlightedText can find it with indexOf.
		String appDescription = activity.getResources().getString(R.string.srb_bus_name) + "는 광주광역시를 운행하는 버스 정보를 광주시민에게 제공하기 위해 (주)예시회사에서 개발하였습니다.";
		// The highlight and colour arrays are matched by index: the first key gets the first
		// colour, and so on. Both keys are bolded and scaled by 1.1.
		appInfoText.setText(createHighlightedText(appDescription, new String[]{
						activity.getResources().getString(R.string.srb_bus_name),
						"(주)예시회사" }, null,
				new String[] { "#f27676", "#33b5e5" }, 1.1f));
	}
	
	/**
	 * 서비스 설명
	 */
	private void setServiceDescription() {
		String serviceDescription = "버스운행정보는 광주광역시 버스운행정보(BIS)를 통해 제공 받아 사용하고 있습니다.\n\n"
				+ "실시간 도착정보 및 운행정보는 광주광역시 버스운행정보 서버를 통해 실시간으로 정보를 제공 받기 때문에 서버의 상황에 따라 서비스 되지 않을 수 있습니다.";
		serviceInfoText.setText(serviceDescription);
	}

	/**
	 * 데이터 버전정보
	 */
	private void setVersionInfo() {
	    Timed_Info_Bean infoBean = appInfoHelper.getDbInfo(this.activity);
	    // If no stored info exists or its version is empty, the text view keeps its layout
	    // default.
	    if(infoBean != null) {
	    	String dbVersion = infoBean.getVersion();
	    	if(utils.isNotNullOrEmpty(dbVersion)) {
	    		String currentStr = "현재 버전 : "+dbVersion;
		    	SpannableString spannable = new SpannableString(currentStr);
		    	// Spans cover only the version part. With the 8-character prefix and a version
		    	// "12", they run from 8 to 10, leaving the label plain.
		    	spannable.setSpan(new StyleSpan(Typeface.BOLD), ("현재 버전 : ").length(), ("현재 버전 : ").length()+dbVersion.length(), 0);
		    	spannable.setSpan(new RelativeSizeSpan(1.1f), ("현재 버전 : ").length(), ("현재 버전 : ").length()+dbVersion.length(), 0);
		    	spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_white20)), ("현재 버전 : ").length(), ("현재 버전 : ").length()+dbVersion.length(), 0);
		    	
				if(spannable != null)
					dbVersionText.setText(spannable);
		    }
	    }
	}
	
	/**
	 * 데이터 제공처 : 버스정보
	 */
	private void setBusInfoLink() {
		String busInfoServer = "광주광역시 버스운행정보\nhttp://bus.gwangju.go.kr/";
		busInfoUrlText.setText(busInfoServer);
		// The mask form of addLinks clears existing URL spans first, so it has to run before the
		// pattern-based call, which only adds spans.
		Linkify.addLinks(busInfoUrlText, Linkify.ALL);
		Pattern wikiWordMatcher = Pattern.compile("\\b[A-Z]+[a-z0-9]+[A-Z][A-Za-z0-9]+\\b");
		String wikiURL = "content://com.google.android.wikinotes.db.wikinotes/wikinotes/";
	    Linkify.addLinks(busInfoUrlText, wikiWordMatcher, wikiURL);
	}
	
	/**
	 * 불편신고 
	 */
	private void setBugReportLink() {
		String bugReportServer = "bus.contact@company.example";
		bugReportText.setText(bugReportServer);
        Linkify.addLinks(bugReportText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        Pattern wikiWordMatcher = Pattern.compile("^[a-zA-Z0-9]+@[a-zA-Z0-9]+$", Pattern.CASE_INSENSITIVE);
		String wikiURL = "content://com.google.android.wikinotes.db.wikinotes/wikinotes/";
	    Linkify.addLinks(bugReportText, wikiWordMatcher, wikiURL);
	}
	
	/**
	 * 정보제공처 
	 */
	private void setHomePageLink() {
		String homePage = "http://m.company.example/";
		homePageText.setText(homePage);
        Linkify.addLinks(homePageText, Linkify.ALL);
        Pattern wikiWordMatcher = Pattern.compile("\\b[A-Z]+[a-z0-9]+[A-Z][A-Za-z0-9]+\\b");
		String wikiURL = "content://com.google.android.wikinotes.db.wikinotes/wikinotes/";
	    Linkify.addLinks(homePageText, wikiWordMatcher, wikiURL);
	}

	/**
	 * 푸시 스위치 설정
	 */
	private void setupPushSwitch() {
		String push_state = PushPrefs.getPushState(activity);
		AppLog.logDebug(logTag, "push_state : " + push_state);

		// With no stored state, the switch keeps its layout default. The listener is attached only
		// after this, so restoring the saved state never sends a request.
		if (utils.isNotNullOrEmpty(push_state)) {
			if (push_state.equalsIgnoreCase("Y")) {
				// 푸시 허용
				setPushSwitchChecked(true);
			} else {
				// 푸시 no
				setPushSwitchChecked(false);
			}
		}

		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppLog.logDebug(logTag, ">>>> Checked " + isChecked);
						// CompoundButton only notifies on a real change, so re-setting the same
						// value here does not call back into this listener.
						if (isChecked) {
							updatePushState(true);
							setPushSwitchChecked(true);
						} else {
							updatePushState(false);
							setPushSwitchChecked(false);
						}
					}
				});
	}
	
	private void setPushSwitchChecked(boolean checked) {
		if (checked) {
			pushSwitch.setChecked(true);
		} else {
			pushSwitch.setChecked(false);
		}
	}
	
	private void updatePushState(boolean isChecked) {
		// The requested state is passed twice: as the task argument that is sent to the server,
		// and as the enable field used to undo the switch if the update fails.
		pushUpdateTask = new PushUpdateTask(activity, true, isChecked);
		pushUpdateTask.execute(new Boolean[] { isChecked });
	}
	
	private void handlePushUpdateResult(boolean result, boolean changeToEnable) {
		// On success nothing changes, because the switch already shows the new state and
		// applyPushStatus has saved it.
		if(!result) { // 푸시 상태 업데이트가 실패되었다면
			// Turning the switch back must not reach the listener, or it would post the opposite change.
			pushSwitch.setOnCheckedChangeListener(null);
			if(changeToEnable) {
				setPushSwitchChecked(false);
			} else {
				setPushSwitchChecked(true);
			}
			showToast(this.activity, "설정변경에 실패하였습니다.", Toast.LENGTH_SHORT);
			// Re-reads the stored state, which a failed update left unchanged, and attaches the
			// listener again that was removed above.
			setupPushSwitch();
		}
	}
	
	private void showToast(Context cxt, String msg, int duration) {
		Toast.makeText(cxt, msg, duration).show();
	}
	
	private void loadAppList() {
		appListTask = new AppListTask(this.activity, true);
		// The URL is wrapped in an explicit String[] because doWork casts the task parameters to
		// String[].
		appListTask.execute(new String[] { "http://mbus.company.example/app/xml/company_app.html" });
	}
	
	/**
	 * 앱 설지 여부 리스트 새로 그려주기
	 */
	private void showAppList(ArrayList<Search_Bean2> appList) {
		// Clears earlier rows so that a repeated load does not stack a second grid under the
		// first.
		if (appLayout.getChildCount() > 0) {
			appLayout.removeAllViewsInLayout();
		}
		// A null or empty list, including the null sent when the load is cancelled, hides the
		// whole section instead of showing an empty area.
		if (utils.hasItems(appList)) {
			int controlCount = 5;
			List<ArrayList<Search_Bean2>> lists = utils.partition(appList, controlCount);
			for (int i = 0; i < lists.size(); i++) {
				LinearLayout layout = createAppRow(lists.get(i), controlCount);
				appLayout.addView(layout);
			}
		} else {
			appLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 한 행에 앱을 controlCount개씩 배치함.
	 * 
	 * @return LinearLayout 한줄을 구성할 리니어레이아웃
	 */
	private LinearLayout createAppRow(ArrayList<Search_Bean2> datums, int controlCount) {
		LinearLayout rowView = new LinearLayout(activity);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rowView.setLayoutParams(linearParams);
		rowView.setOrientation(LinearLayout.HORIZONTAL);

		// Width 0 with weight 1 gives every cell an equal share of the row, whatever its content.
		LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		int dataSize = datums.size();
		// Always makes controlCount slots. A row of 2 apps with controlCount 5 gets 3 empty
		// weighted cells, so each app still takes 1/5 of the width. Null entries are skipped, and
		// items past controlCount are ignored.
		for (int i = 0; i < controlCount; ++i) {
			if (i < dataSize) {
				if (datums.get(i) != null) {
					rowView.addView(createAppView(datums.get(i)), itemViewParams);
				}
			} else {
				// 남아있는 개별 셀을 빈 뷰로 채움.
				LinearLayout emptyView = new LinearLayout(activity);
				rowView.setLayoutParams(linearParams);
				rowView.addView(emptyView, itemViewParams);
			}
		}
		return rowView;
	}

	/**
	 * 앱 정보를 나타낼 뷰
	 */
	private View createAppView(final Search_Bean2 datum) {
		View appView = activity.getLayoutInflater().inflate(
				R.layout.list_row_app_info, null);
		RelativeLayout layout_root = appView.findViewById(R.id.layout_root);
		ImageView app_image = appView.findViewById(R.id.iv_app_image);
		ImageView app_down = appView.findViewById(R.id.iv_app_download);
		TextView name_text = appView.findViewById(R.id.tv_app_name);
		
		// The click handler captures this row's bean, so each cell opens its own app or link.
		layout_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openApp(datum);
			}
		});
		
		if (app_image != null) {
			String appImagePath = datum.getContent();
			// Without an image path, the view is made INVISIBLE rather than GONE, so the cell
			// keeps its size. A failed download shows the error drawable instead.
			if (utils.isNotNullOrEmpty(appImagePath)) {
				Picasso.with(activity)
				.load(appImagePath)
				.error(R.drawable.ic_action_report_problem)
				.into(app_image);
				
				app_image.setVisibility(View.VISIBLE);
			} else {
				app_image.setVisibility(View.INVISIBLE);
			}
		}
		
		String title = datum.getTitle();
		title = utils.isNotNullOrEmpty(title) ? title : "";
		name_text.setText(title);
		
		// A selected bean is treated as launchable by openApp, so the download badge only shows
		// for entries that open a link instead.
		if(datum.isSelected()) {
			app_down.setVisibility(View.GONE);
		} else {
			app_down.setVisibility(View.VISIBLE);
		}
		
		return appView;
	}
	
	private void openApp(Search_Bean2 datum) {
		// For a selected entry the subtitle is used as a package name. The code first tries to
		// bring an existing task of that package to the front, and otherwise starts its launch
		// intent.
		if(datum.isSelected()) {
			String packageName = datum.getSubtitle();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
				// Returns the list of recent tasks
				List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
				
				ActivityManager.RecentTaskInfo recentInfo = null;
				// Takes the first recent task whose base intent belongs to the package.
				for (int i = 0; i < recentTasks.size(); i++) {
					// application ID를 이용하여 실행중인 ID 정보를 가져오기
					if (recentTasks.get(i).baseIntent.getComponent().getPackageName().equals(packageName)) {
						recentInfo = recentTasks.get(i);
						break;
					}
				}
				
				// RecentTaskInfo.id is -1 when the task is not running. In that case the code
				// falls through to a fresh launch; otherwise the running task is brought forward
				// by its persistentId.
				if (recentInfo != null && recentInfo.id > -1) {
					am.moveTaskToFront(recentInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
					return;
				}
			}
			
			Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
			// getLaunchIntentForPackage returns null when the package has no launchable activity,
			// and then the tap does nothing.
			if(launchIntent != null) {
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntent);
			}
		} else {
			String url = datum.getLink();
			// Entries that are not selected open their link with ACTION_VIEW. An empty link makes
			// the tap a no-op.
			if(utils.isNotNullOrEmpty(url)) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(url));
				startActivity(marketIntent);
			}
		}
	}
	
	/**
	 * Loads the related-app list in the background through AppListParser and sends the result to
	 * showAppList.
	 */
	private class AppListTask extends LoadingTask {
		
		public AppListTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}
		
		protected void prepareUi(Activity activity) {
			super.onBeforeRun(activity);
		}
		
		protected ArrayList<Search_Bean2> fetchAppList(Activity activity, String... params) {
			String url = params[0];
			// If the task is cancelled before work starts, parsing is skipped and null is
			// returned, which showAppList treats as an empty list.
			ArrayList<Search_Bean2> appInfos = !isCancelled() ? new AppListParser().parseAppList(Act_App_Information.this.activity, url) : null;
			return appInfos;
		}
		
		protected void onAppListLoaded(Activity activity, ArrayList<Search_Bean2> result) {
			showAppList(result);
		}
		
		@Override
		protected void onCancelled() {
			// Cancellation hides the app section through the null branch of showAppList before the
			// base class handles the cancel.
			showAppList(null);
			super.onCancelled();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected Object doWork(Context context, Object[] parameter) {
			// parameter is the array given to execute, so this cast only holds because loadAppList
			// passes a String[].
			return fetchAppList((Activity)context, (String[]) parameter);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onResult(Context context, Object result) {
			onAppListLoaded((Activity)context, (ArrayList<Search_Bean2>) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			prepareUi((Activity)context);
		}

	}
	
	/**
	 * Sends the push on/off choice to the server and saves it locally only when the server accepts
	 * it.
	 */
	class PushUpdateTask extends LoadingTask {
		
		/**
		 * Remembers which way the user flipped the switch, so a failure or cancel knows which
		 * state to restore.
		 */
		boolean enable;
		
		public PushUpdateTask(Activity activity, boolean showProgress, boolean enable) {
			super(activity, showProgress);
			this.enable = enable;
		}

		protected void prepareUi(Activity activity) {
			super.onBeforeRun(activity);
		}
		
		protected Boolean applyPushStatus(Activity activity, Boolean... states) {
			boolean result = true;
			
			// Only states[0] is read. The local preference is written as "Y" or "N" only after the
			// server confirms, so a failed request leaves the old value for setupPushSwitch to
			// restore.
			if(states[0]) {
				if(sendPushStatus(deviceId, "enable")) {
					PushPrefs.setPushState(Act_App_Information.this.activity, "Y");
				} else {
					result = false;
				}
			} else {
				if(sendPushStatus(deviceId, "disable")) {
					PushPrefs.setPushState(Act_App_Information.this.activity, "N");
				} else {
					result = false;
				}
			}
			return result;
		}
		
		private boolean sendPushStatus(String id, String status) {
			boolean result = false;

			ArrayList<HttpParam> params = new ArrayList<>();
			params.add(new HttpParam("device_id", id));
			params.add(new HttpParam("push_status", status));
			
			RemoteClient client = new RemoteClient();
			String response = null;
			
			try {
				// The two fields go out as a multipart POST with the EUC-KR text type, so the
				// server must read the values in that charset.
				response = client.postMultipart("http://mbus.company.example/app/push_status_change.html", params,
						RemoteClient.euckrTextType);
				AppLog.logDebug(logTag, "tmpData : " + response);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (utils.isNotNullOrEmpty(response)) {
				response = response.trim();
				AppLog.logDebug(logTag, "updatePushData  updateValue : "
						+ response);
				// Success requires the trimmed body to be exactly "1"; any other reply, including
				// an empty one, returns false.
				result = response.equals("1");
			}

			return result;
		}
		
		protected void onPushResult(Activity activity, Boolean result) {
			handlePushUpdateResult(result, enable);
		}
		
		protected void finishPushUpdate(Activity activity) {
			// A cancelled update is handled like a failed one, so the switch goes back to its
			// previous position before the base cancel handling runs.
			handlePushUpdateResult(false, enable);
			super.onAfterCancel(activity);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected Object doWork(Context context, Object[] parameter) {
			// Needs execute to receive a Boolean[], as updatePushState passes.
			return applyPushStatus((Activity)context, (Boolean[]) parameter);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onResult(Context context, Object result) {
			onPushResult((Activity)context, (Boolean) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			prepareUi((Activity)context);
		}

		@Override
		protected void onAfterCancel(Context context) {
			finishPushUpdate((Activity)context);
		}
	}
	
	
	/**
	 * Each non-empty key is coloured, when it has a non-empty colour, and is also bolded and
	 * scaled by textSizeProportion. highlightColors must be at least as long as highlightTexts.
	 * Only the first occurrence of each key is styled, and a key missing from fullText gives
	 * indexOf -1, which setSpan rejects.
	 */
	public SpannableStringBuilder createHighlightedText(String fullText,
			String[] highlightTexts, String underlineText,
			String[] highlightColors, float textSizeProportion) {
		SpannableStringBuilder highlightedText = new SpannableStringBuilder(
				fullText);

		for (int i = 0; i < highlightTexts.length; i++) {
			String highlight = highlightTexts[i];
			String color = highlightColors[i];
			if (utils.isNotNullOrEmpty(highlight)) {
				if (utils.isNotNullOrEmpty(color)) {
					highlightedText.setSpan(new ForegroundColorSpan(Color
							.parseColor(color)),
							fullText.indexOf(highlight),
							(fullText.indexOf(highlight) + highlight.length()),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				highlightedText.setSpan(
						new StyleSpan(android.graphics.Typeface.BOLD),
						fullText.indexOf(highlight),
						fullText.indexOf(highlight) + highlight.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				highlightedText
						.setSpan(new RelativeSizeSpan(textSizeProportion),
								fullText.indexOf(highlight),
								fullText.indexOf(highlight)
										+ highlight.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Underlining is optional: a null or empty underlineText adds no span.
		if (utils.isNotNullOrEmpty(underlineText))
			highlightedText.setSpan(new UnderlineSpan(),
					fullText.indexOf(underlineText), fullText
							.indexOf(underlineText) + underlineText.length(), 0);

		return highlightedText;
	}
	
	/**
	 * Returns true here. A subclass can override it to return false and keep the title off the
	 * collapsing bar.
	 */
	protected boolean shouldSetCollapsingTitle() {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		// The toolbar's up arrow just closes this screen instead of going to a parent screen.
		case android.R.id.home:
			finish();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
}
