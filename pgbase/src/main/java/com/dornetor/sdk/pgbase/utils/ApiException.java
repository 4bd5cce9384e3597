/*
 * Carries an error code and optional user-facing text from the API layer; when no text is given,
 * getErrorText and toString fall back to fixed per-code text or to the wrapped cause.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.text.TextUtils;

public class ApiException extends Exception {

	private static final long serialVersionUID = -456153874677769243L;
	
	public static final int EC_CLIENT_EXCEPTION = 100;
	public static final int EC_RESP_UNKNOWN_STATUS = 200;
	public static final int EC_NETWORK_ERROR=300;
	
	private final int mErrorCode;
	/**
	 * Starts empty, so the Throwable constructor falls back to the per-code default text.
	 */
	private String mErrorText = "";
	
	public ApiException(int errorCode, String errorText) {
		super();
		mErrorCode = errorCode;
		mErrorText = errorText;
	}

	public ApiException(int errorCode, Throwable e) {
		super(e);
		mErrorCode = errorCode;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorText() {
		// Explicit text wins; an empty or null text with an unknown code is returned as it stands.
		if (TextUtils.isEmpty(mErrorText)) {
			if (mErrorCode == EC_CLIENT_EXCEPTION) {
				return "發生未知錯誤, 請稍後再試或聯絡客服";
			}
			else if (mErrorCode == EC_RESP_UNKNOWN_STATUS) {
				return "伺服器維護中, 請稍後再試";
			}
			else if (mErrorCode == EC_NETWORK_ERROR) {
				return "網路發生錯誤, 請確認網路連線正常後再重試";
			}	
		}
		return mErrorText;
	}
	
	@SuppressWarnings({ "unused" })
	public String getErrorText(final Context mCtx, final int clientExcStringId, 
			final int respUnknownStringId, final int networkErrorStringId) {
		// Unlike the no-argument version, the three known codes always use the given string
		// resources and ignore any explicit text.
		if (mErrorCode == EC_CLIENT_EXCEPTION) {
			LogUtils.d("ApiException", "EC_CLIENT_EXCEPTION");
			return mCtx.getString(clientExcStringId);
		}
		else if (mErrorCode == EC_RESP_UNKNOWN_STATUS) {
			LogUtils.d("ApiException", "EC_RESP_UNKNOWN_STATUS");
			return mCtx.getString(respUnknownStringId);
		}
		else if (mErrorCode == EC_NETWORK_ERROR) {
			LogUtils.d("ApiException", "EC_NETWORK_ERROR");
			return mCtx.getString(networkErrorStringId);
		}	
		else {
			return mErrorText;
		}
	}
	
	@Override
	public String toString() {
		// Prefers explicit text, then the cause's stack trace, then the default Throwable form.
		if (TextUtils.isEmpty(mErrorText)) {
			if (getCause() != null) {
				return LogUtils.getStackTrace(getCause());
			}
			else {
				return super.toString();
			}
		}
		else {
			return mErrorText;
		}
	}	
	
}
