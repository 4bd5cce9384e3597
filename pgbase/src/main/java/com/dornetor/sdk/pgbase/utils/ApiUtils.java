/*
 * Sends SDK API requests as HTTP POSTs and returns the response body as a string, turning every
 * failure into an ApiException. callApi adds the device and app headers from getHeaders and picks
 * the beta or release base URL from the shared debug flag; callPartnerApi posts to a full URL with
 * only the parameters. Both map failures the same way: an exception from the post becomes
 * EC_NETWORK_ERROR, a non-200 status becomes EC_RESP_UNKNOWN_STATUS, and anything else becomes
 * EC_CLIENT_EXCEPTION.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class ApiUtils {
	private static final String TAG = ApiUtils.class.getSimpleName();
	
	/**
	 * Taken once when the class loads, so every request in the process sends the same
	 * x-session-id.
	 */
	private static final long SESSION_ID = System.currentTimeMillis();
	
	/*For Beta Test*/	
	private static final String BETA_API_URL = "https://api.mobile.beta.gamesdk.example/";
	
	/*For Release*/
	private static final String API_URL = "https://api.mobile.gamesdk.example/";
	
	/**
	 * Static and process-wide: once set, every later callApi goes to the beta URL.
	 */
	private static boolean PG_DEBUG_MODE = false;	
	
	public static void setDebugMode(boolean flag) {
		PG_DEBUG_MODE= flag;
	}	
	
	public static String callApi(Context context, String url, List<Pair<String, String>> params) throws ApiException { 		
		try {
			List<Pair<String, String>> headers = getHeaders(context);
			
			HttpResponse resp = null;
			try {
				if (PG_DEBUG_MODE){
					resp = HttpUtils.doRawPost(BETA_API_URL + url, headers, params);		
				}else{
					// The release base can be replaced through the dornetor.api.url system
					// property, while debug mode ignores it; url is appended as is, so with the
					// base's trailing slash url should carry no leading slash, e.g. "a/b" gives
					// the base followed by "a/b".
					resp = HttpUtils.doRawPost(System.getProperty("dornetor.api.url", API_URL) + url, headers, params);
				}

			}
			catch (Exception e) {
				// Carries the cause with no text, so getErrorText falls back to the network
				// default message.
				throw new ApiException(ApiException.EC_NETWORK_ERROR, e);
			}
			int statusCode = resp.getStatusLine().getStatusCode();			
			if (statusCode != HttpStatus.SC_OK) {
				// Drains and closes the unread body before throwing so the connection is released.
				EntityUtils.consumeQuietly(resp.getEntity());
				throw new ApiException(ApiException.EC_RESP_UNKNOWN_STATUS, "伺服器異常, 請稍後再試");
			}					
			String s = HttpUtils.entityToString(resp.getEntity());
			return s;					
		}
		catch (ApiException e) {
			// Rethrown as is so the catch below does not rewrap it as EC_CLIENT_EXCEPTION.
			throw e;
		}
		catch (Exception e) {				
			// Reached for failures outside the post, such as a null response or an error while
			// reading the body; the cause is not kept.
			throw new ApiException(ApiException.EC_CLIENT_EXCEPTION, "網路發生問題, 請檢查網路連線後再試");
		}
	}
	
	public static String callPartnerApi(Context context, String url, List<Pair<String, String>> params) throws ApiException {
		try {
			HttpResponse resp = null;
			try {
				// Unlike callApi, no SDK headers are sent and url must be the full address, not a
				// path.
				resp = HttpUtils.doRawPost(url, params);
			}
			catch (Exception e) {
				throw new ApiException(ApiException.EC_NETWORK_ERROR, e);
			}
			int statusCode = resp.getStatusLine().getStatusCode();			
			if (statusCode != HttpStatus.SC_OK) {
				EntityUtils.consumeQuietly(resp.getEntity());
				throw new ApiException(ApiException.EC_RESP_UNKNOWN_STATUS, "伺服器異常, 請稍後再試");
			}					
			String s = HttpUtils.entityToString(resp.getEntity());
			return s;					
		}
		catch (ApiException e) {
			throw e;
		}
		catch (Exception e) {				
			throw new ApiException(ApiException.EC_CLIENT_EXCEPTION, "網路發生問題, 請檢查網路連線後再試");
		}
	}	
	
	/**
	 * Headers are added in a fixed order; referer and app ID appear only when non-empty, while
	 * every other header is always added, even when its value comes back empty.
	 */
	public static List<Pair<String, String>> getHeaders(Context mContext) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		
		List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
		headers.add(Pair.create("x-os", "Android"));
		headers.add(Pair.create("x-packagename", mContext.getPackageName()));
		headers.add(Pair.create("x-locale", Locale.getDefault().toString()));
		headers.add(Pair.create("x-game-code", SDKUtils.getGameCode(mContext)));	
		String referer = SDKUtils.getReferer(mContext);	
		if (!TextUtils.isEmpty(referer)) {
			headers.add(Pair.create("x-referer", referer));
		}
		String appId = SDKUtils.getAppId(mContext);		
		if (!TextUtils.isEmpty(appId)) {
			headers.add(Pair.create("x-app-id", appId));
		}
		headers.add(Pair.create("x-channel", "Google"));
		// Only this header set carries the access key; the ApiUtilsForeign variant omits
		// x-auth-token.
		headers.add(Pair.create("x-auth-token",SDKUtils.getAccessKey(mContext)));
		headers.add(Pair.create("x-device-id", SysUtils.getAndroidId(mContext)));
		headers.add(Pair.create("x-session-id", String.valueOf(SESSION_ID)));
		headers.add(Pair.create("x-versioncode", String.valueOf(SysUtils.getVersionCode(mContext))));
		headers.add(Pair.create("x-versionname", SysUtils.getVersionName(mContext)));
		headers.add(Pair.create("x-mccmnc", SysUtils.getMccMnc(mContext)));
		headers.add(Pair.create("x-build-board", Build.BOARD));
		headers.add(Pair.create("x-build-bootloader", Build.BOOTLOADER));
		headers.add(Pair.create("x-build-brand", Build.BRAND));
		headers.add(Pair.create("x-build-cpu-abi", Build.CPU_ABI));
		headers.add(Pair.create("x-build-cpu-abi2", Build.CPU_ABI2));
		headers.add(Pair.create("x-build-device", Build.DEVICE));
		headers.add(Pair.create("x-build-display", Build.DISPLAY));
		headers.add(Pair.create("x-build-fingerprint", Build.FINGERPRINT));
		headers.add(Pair.create("x-build-host", Build.HOST));
		headers.add(Pair.create("x-build-id", Build.ID));
		headers.add(Pair.create("x-build-manufacturer", Build.MANUFACTURER));
		headers.add(Pair.create("x-build-model", Build.MODEL));
		headers.add(Pair.create("x-build-product", Build.PRODUCT));
		headers.add(Pair.create("x-build-tags", Build.TAGS));
		headers.add(Pair.create("x-build-type", Build.TYPE));
		headers.add(Pair.create("x-build-user", Build.USER));
		headers.add(Pair.create("x-version-incremental", Build.VERSION.INCREMENTAL));
		headers.add(Pair.create("x-version-release", Build.VERSION.RELEASE));
		headers.add(Pair.create("x-version-sdk", String.valueOf(Build.VERSION.SDK_INT)));
		headers.add(Pair.create("x-density", String.valueOf(metrics.density)));
		headers.add(Pair.create("x-heightpixels", String.valueOf(metrics.heightPixels)));
		headers.add(Pair.create("x-widthpixels", String.valueOf(metrics.widthPixels)));
		headers.add(Pair.create("x-xdpi", String.valueOf(metrics.xdpi)));
		headers.add(Pair.create("x-ydpi", String.valueOf(metrics.ydpi)));
		headers.add(Pair.create("x-screenlayout-size", String.valueOf(SysUtils.getLayout(mContext))));
		return headers;
	}
}
