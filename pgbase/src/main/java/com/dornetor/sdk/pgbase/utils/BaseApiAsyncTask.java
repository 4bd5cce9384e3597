/*
 * Base for one SDK API call run off the main thread: doInBackground calls onPreInBackground,
 * getParameters, ApiUtils.callApi with getApiURL and then onResponse, all on the worker thread,
 * and onPostExecute then reports onSuccess or onFailure on the main thread.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.List;

public abstract class BaseApiAsyncTask extends AsyncTask<Void, Void, ApiException> {
	private static final String TAG = BaseApiAsyncTask.class.getSimpleName();	
	
	protected static final String CLIENT = "pgmobile";
	protected static final String SECRET = "YOUR_API_SECRET";
		
	private Context mContext = null;
	
	public BaseApiAsyncTask(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}

	protected abstract List<Pair<String, String>> getParameters();
	protected abstract String getApiURL();
	
	protected void onPreInBackground() {		
	}
	protected abstract void onResponse(String responseString) throws Exception;
	protected abstract void onSuccess();
	protected abstract void onFailure(ApiException ex);	
	
	@Override
	protected ApiException doInBackground(Void... params) {
		onPreInBackground();
		
		List<Pair<String, String>> param = getParameters();
		try {
			String responseString = ApiUtils.callApi(mContext, getApiURL(), param);
			onResponse(responseString);
			return null;
		}
		catch (ApiException e) {
			return e;
		}
		catch (Exception e) {
			// Exceptions thrown by onResponse, such as parse errors, become EC_CLIENT_EXCEPTION
			// with the cause, so they reach onFailure instead of escaping the task.
			return new ApiException(ApiException.EC_CLIENT_EXCEPTION, e);
		}
	}

	@Override
	protected void onPostExecute(ApiException apiEx) {
		try {
			if (apiEx == null) {
				onSuccess();
			}
			else {				
				if (LogUtils.isDebug()) {
					LogUtils.d(TAG, "Call API(%1$s) Exception: %2$s", getApiURL(), LogUtils.getStackTrace(apiEx));
				}
				onFailure(apiEx);
			}
		}
		catch (Exception e) {
			// Exceptions from the subclass callbacks are logged and swallowed here.
			LogUtils.e(TAG, "", e);
		}
	}
	
	/**
	 * Joins the values with "|" and hashes the result with CodeUtils.md5, e.g. "a", "b", "c"
	 * hashes "a|b|c"; a null value is appended as the text null.
	 */
	protected String toSIG(String... ss) {
		StringBuilder s = new StringBuilder();
		for (int i=0; i<ss.length; i++) {
			if (i>0) {
				s.append("|");
			}
			String string = ss[i];
			s.append(string);
		}
		String md5 = CodeUtils.md5(s.toString());
		return md5;
	}
	

}
