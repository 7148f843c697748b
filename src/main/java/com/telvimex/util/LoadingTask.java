/*
 * Runs doWork off the main thread for a Context that is held only weakly, with an optional
 * progress dialog. onPreExecute shows the dialog and calls onBeforeRun. doInBackground records any
 * Throwable from doWork in error. onPostExecute then either shows a toast through showError, or
 * dismisses the dialog and passes the result to onResult. Cancellation dismisses the dialog and
 * calls onAfterCancel. These three lifecycle methods are final, so subclasses customise only the
 * hooks.
 */
package com.telvimex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.telvimex.gj_bus.R;

import java.lang.ref.WeakReference;

public abstract class LoadingTask<Params, Progress, Result, WeakTarget extends Context> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Weak, so a running task does not keep its Context alive. Each lifecycle step checks it first
	 * and does nothing once it is cleared.
	 */
	protected  WeakReference<WeakTarget> contextRef;

	/**
	 * Set on the background thread when doWork throws, and checked in onPostExecute to take the
	 * error path instead of onResult.
	 */
	protected Throwable error = null;
	protected boolean showProgress = false;
	/**
	 * Read only when showProgress builds the dialog, so it must be set before execute.
	 */
	protected boolean cancelable = false;

	protected Dialog progressDialog;

	public LoadingTask (WeakTarget context, boolean showProgress) {
		contextRef = new WeakReference<WeakTarget>(context);
		this.showProgress = showProgress;
	}

	@Override
	protected final void onPreExecute () {
		Context context = contextRef.get();

		if (context != null) {
			showProgress (context);
			onBeforeRun ((WeakTarget) context);
		}
	}

	@Override
	protected final Result doInBackground (Params... params) {
		Context context = contextRef.get();

		Result result = null;

		if (context != null) {
			try {
				result = doWork ((WeakTarget) context, params);
			} catch (Throwable t) {
				error = t;

			}
		}

		return result;
	}

	@Override
	protected final void onPostExecute (Result result) {
		Context context = contextRef.get();

		if (context != null) {
			if (error != null) {
				showError (context, error);
			} else {
				dismissProgress ();

				onResult ((WeakTarget) context, result);
			}
		}
	}

	@Override
	protected void onCancelled () {
		Context context = contextRef.get();

		if (context != null) {
			dismissOnCancel (context);

			onAfterCancel ((WeakTarget) context);
		}
	}

	protected void showProgress (final Context context) {
		if (showProgress) {
			progressDialog = new Dialog (context, R.style.Dialog_LoadingProgress);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.progress_av_loading);
			progressDialog.setCancelable(cancelable);
			// Cancelling the dialog cancels the task with interruption, which leads AsyncTask to
			// call onCancelled instead of onPostExecute.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener () {

				@Override
				public void onCancel (DialogInterface dialog) {
					LoadingTask.this.cancel(true);
				}
			});

			progressDialog.show();
		}
	}

	protected void dismissProgress () {
		if (showProgress && progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	protected void dismissOnCancel (Context context) {
		dismissProgress ();

	}

	protected void showError (Context context, Throwable t) {
		dismissProgress ();

		Toast.makeText(context, "오류가 발생하였습니다.", Toast.LENGTH_LONG).show();
	}

	protected void onBeforeRun (WeakTarget context) {

	}

	protected void onResult (WeakTarget context, Result result) {

	}

	protected void onAfterCancel (WeakTarget context) {

	}

	protected abstract Result doWork (WeakTarget context, Params... params);

}
