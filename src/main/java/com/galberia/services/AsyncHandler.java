/*
 * Runs a listener's background work on an AsyncTask worker thread and forwards the task's pre- and
 * post-execute steps to the same listener on the main thread. It can optionally show a blocking
 * progress dialog for the length of the task. The dialog is dismissed when the task finishes or is
 * cancelled.
 */
package com.galberia.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class AsyncHandler extends AsyncTask<Object, Void, Void> {
	private Context currentContext = null;
	private ProgressDialog mProgressDialog = null;
	private boolean showProgressDialog = true;
	private String mMessageProgressDialog = "";
	private AsyncListner bgListner;

	/**
	 * Two-argument form: the task runs with no progress dialog.
	 */
	public AsyncHandler(Context contex, AsyncListner listner) {
		this.currentContext = contex;
		this.bgListner = listner;
		this.showProgressDialog = false;
	}

	public AsyncHandler(Context contex, String mMessageProgressDialog, AsyncListner listner) {
		this.currentContext = contex;
		this.bgListner = listner;
		this.showProgressDialog = true;
		this.mMessageProgressDialog = mMessageProgressDialog;
	}

	/**
	 * Lets the caller choose whether the dialog with the given message is shown.
	 */
	public AsyncHandler(Context contex, String mMessageProgressDialog, boolean showProgressDialog, AsyncListner listner) {
		this.currentContext = contex;
		this.bgListner = listner;
		this.showProgressDialog = showProgressDialog;
		this.mMessageProgressDialog = mMessageProgressDialog;
	}

	@Override
	protected Void doInBackground(Object... arg0) {
		bgListner.doBackgroundTask(arg0);
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		// Closes any dialog this instance already holds before it may open a new one.
		dismissPD();
		try {
			if (showProgressDialog) {
				// Shows an indeterminate dialog with an empty title that the user cannot cancel.
				// Any exception raised here, or by the listener's onPreExecute, is caught and
				// dropped, so doInBackground still runs.
				mProgressDialog = ProgressDialog.show(currentContext, "", mMessageProgressDialog, true, false);
				mProgressDialog.setCancelable(false);
			}
			bgListner.onPreExecute();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissPD();
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// A cancelled task skips the listener's onPostExecute; onCancelled handles closing the
			// dialog in that case.
			if (!isCancelled()) {
				dismissPD();
				bgListner.onPostExecute();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void dismissPD() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	public interface AsyncListner {
		public void onPreExecute();
		public void onPostExecute();
		public void doBackgroundTask(Object... arg);
	}
}
