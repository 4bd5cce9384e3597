/*
 * Static entry points a game calls for login, payment, sharing, version checks, campaign logging
 * and the floating toolbar. Most of them hop to the UI thread and start DornetorSdkActivity with
 * an ACTION_VIEW intent whose "Page" extra picks the screen ("Auth", "Direct Auth", "Payment",
 * "fb_share"). The caller's listener is parked in a static field first. Values the payment screen
 * needs, such as the game server id and extra info, are written through SDKUtils before that
 * screen opens. init must run first: it builds GameConsts, whose trackers the CPA methods use
 * through recordEvent.
 */
package com.dornetor.sdk.base;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.facebook.Session;
import com.dornetor.sdk.base.toolbar.DornetorWidgetService;
import com.dornetor.sdk.pgbase.data.VersionResultVO;
import com.dornetor.sdk.pgbase.utils.ApiUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.dornetor.sdk.pgbase.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DornetorSDK {
	public static final String EXTRA_USERID = "UserID";
	public static final String EXTRA_SITE_CODE = "siteCode";
	public static final String EXTRA_GAME_CODE = "gameCode";
	public static final String EXTRA_CK = "ck";
	public static final String EXTRA_ERR_CODE = "errorCode";
	public static final String EXTRA_ERR_MESSAGE = "errorMessage";
	public static final String EXTRA_SERVER_DOMAIN = "ServerDomain";
	public static final String EXTRA_SERVER_PORT = "ServerPort";
	public static final String EXTRA_SERVER_IP = "ServerIp";
	public static final String EXTRA_PLAYERID = "PlayerID";
	public static final String EXTRA_LOGIN_TOKEN = "LgoinToken";
	public static final String EXTRA_SERVERID = "ServerID";
	public static final String EXTRA_SERVER_NAME = "ServerName";
	public static final String EXTRA_PRICE = "Price";
	public static final String EXTRA_ORDER_ID = "OrderId";
	public static final String EXTRA_ITEM_NAME = "ItemName";
	public static final String EXTRA_CURRENCY = "Currency";
	public static final String EXTRA_VIRTUAL_AMOUNT = "VirtualAmount";
	public static final String EXTRA_PAYMENT_TYPE = "PaymentType";

	/**
	 * RESULT_OK and RESULT_CANCEL equal Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0);
	 * RESULT_FAILURE (-2) is an extra code of this SDK.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_FAILURE = -2;
	/**
	 * Set only by init; it makes repeated init calls return without reloading configuration.
	 */
	public static boolean INITIALED = false;
	public static boolean IS_LOGIN = false;
	public static Account GOOGLE_PLUS_ACCOUNT;

	/**
	 * Static, so each login or purchase call overwrites the listener left by the previous one.
	 */
	static DornetorListener loginListener = null;
	static DornetorListener purchaseListener = null;

	/**
	 * Holds -1 until setWidgetPosition stores a position.
	 */
	public static int widgetPosition = -1;

	private DornetorSDK() {
	}

	public static void setWidgetPosition(int position) {
		widgetPosition = position;
	}

	/**
	 * Idempotent per process: after the first call sets INITIALED, later calls return at once.
	 */
	public static void init(Activity activity) {
		if (INITIALED) {
			return;
		}
		LogUtils.init(true);
		// Must come before saveGameCode, because GC is only filled in by this constructor.
		new GameConsts(activity);
		SDKUtils.saveGameCode(activity, GameConsts.GC);
		LogUtils.d("TAG", "Initialize with %s", GameConsts.GC);
		INITIALED = true;
	}

	/**
	 * Extra keys under which facebook_share hands its arguments to DornetorSdkActivity.
	 */
	static final String EXTRA_FACEBOOK_SHARE_URL = "shareURL";
	static final String EXTRA_FACEBOOK_SHARE_TITLE = "shareName";
	static final String EXTRA_FACEBOOK_SHARE_DESCRIPTION = "shareDescription";
	static final String EXTRA_FACEBOOK_SHARE_PHOTO = "sharePhoto";

	/**
	 * Opens Facebook's share dialog for the link; without the Facebook app a toast says so.
	 */
	public static void facebook_share(final Activity activity, final String url, final String title,
			final String description, final String photo) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Started with startActivity rather than for a result, so no listener or request
				// code is involved.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("Page", "fb_share");
				i.putExtra(EXTRA_FACEBOOK_SHARE_URL, url);
				i.putExtra(EXTRA_FACEBOOK_SHARE_TITLE, title);
				i.putExtra(EXTRA_FACEBOOK_SHARE_DESCRIPTION, description);
				i.putExtra(EXTRA_FACEBOOK_SHARE_PHOTO, photo);
				i.setClass(activity, DornetorSdkActivity.class);
				activity.startActivity(i);
			}
		});
	}

	/**
	 * Returns a Google Play update intent only when the "vc.do" response reports a newer version.
	 * It returns null both when the app is current and on any exception, so callers cannot tell
	 * those cases apart.
	 */
	public static Intent checkVersion(Activity activity) {
		Log.i("DornetorSDK", "checkVersion is called");
		try {
			List<Pair<String, String>> result = new ArrayList<>();
			// The API is called with an empty parameter list, on the caller's thread.
			String json = ApiUtils.callApi(activity, "vc.do", result);
			VersionResultVO v = VersionResultVO.fromJson(json);
			if (v.isHasNewVersion()) {
				return SDKUtils.getGooglePlayIntent(activity, activity.getPackageName(),
						"Update", SysUtils.getVersionName(activity));
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The listener is stored inside the Runnable, so it is replaced only when the UI thread runs
	 * it, right before the activity starts with request code 200.
	 */
	public static void login(final Activity activity, final DornetorListener loginListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DornetorSDK.loginListener = loginListener;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("Page", "Auth");
				i.setClass(activity, DornetorSdkActivity.class);
				activity.startActivityForResult(i, 200);
			}
		});
	}

	public static void directLogin(final Activity activity, final DornetorListener loginListener) {
		// The first direct login on this install logs out once, then clears the flag so later
		// direct logins keep the stored session.
		if (SDKUtils.getIsFirstLogin(activity)) {
			logoutForDirectLogin(activity);
			SDKUtils.saveIsFirstLogin(activity, false);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DornetorSDK.loginListener = loginListener;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("Page", "Direct Auth");
				i.setClass(activity, DornetorSdkActivity.class);
				activity.startActivityForResult(i, 200);
			}
		});
	}

	/**
	 * Starts LogoutTask and resets the stored internal ID to "0" and the server code to empty. It
	 * also closes any active Facebook session and clears its token information.
	 */
	public static void logoutForDirectLogin(final Activity activity) {
		new DornetorSdkActivity.LogoutTask(activity).execute();
		SDKUtils.saveLastLoginInternalID(activity.getApplicationContext(), "0");
		SDKUtils.saveServerCode(activity.getApplicationContext(), "");
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * The game server number is saved synchronously before the UI hop, so the payment screen
	 * started with request code 400 can read it.
	 */
	public static void purchase(final Activity activity, String gameServerNo, final DornetorListener listener) {
		SDKUtils.saveGsId(activity, gameServerNo);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DornetorSDK.purchaseListener = listener;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("Page", "Payment");
				i.setClass(activity, DornetorSdkActivity.class);
				activity.startActivityForResult(i, 400);
			}
		});
	}

	/**
	 * A null obj is stored as an empty string, so the saved extra info is always a string.
	 */
	public static void purchaseWithExtraInfo(final Activity activity, String gameServerNo, final JSONObject obj, final DornetorListener listener){
		String extraInfo = "";
		if(obj != null)
			extraInfo = obj.toString();
		else
			extraInfo = "";

		SDKUtils.saveExtraInfo(activity, extraInfo);
		SDKUtils.saveGsId(activity, gameServerNo);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DornetorSDK.purchaseListener = listener;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("Page", "Payment");
				i.setClass(activity, DornetorSdkActivity.class);
				activity.startActivityForResult(i, 400);
			}
		});
	}

	/**
	 * Builds a JSON object from the six ids and saves it as extra info. If put throws, the partly
	 * filled object is still saved. The activity starts with the caller's resultCode as its
	 * request code, and purchaseListener is left untouched, so the outcome arrives only through
	 * the caller's onActivityResult. Example: userId "u1" and orderId "o9" give a string
	 * containing "userId":"u1" and "orderId":"o9".
	 */
	public static  void purchaseForEfun(final Activity activity, final int resultCode, String userId, String creditId, String gsId, String gameCode, String lsId, String orderId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("creditId", creditId);
			obj.put("gsId", gsId);
			obj.put("gameCode", gameCode);
			obj.put("lsId", lsId);
			obj.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String extraInfo = obj.toString();
		SDKUtils.saveGsId(activity, gsId);
		SDKUtils.saveExtraInfo(activity, extraInfo);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("Page", "Payment");
				i.setClass(activity, DornetorSdkActivity.class);
				activity.startActivityForResult(i, resultCode);
			}
		});
	}

	/**
	 * Needs init to have run, because recordEvent uses the trackers GameConsts sets up. The logged
	 * JSON takes gameserver from the stored GsId, while the gameServer argument goes only to
	 * CPACompleteTask. A null pointer or JSON error is logged through exceptionlog, and the task
	 * runs either way.
	 */
	public static void CPAComplete(Activity activity,String gameServer) {
		GameConsts.recordEvent("cpa_completed");

		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "CPAComplete");
			obj.put("internalid", SDKUtils.getInternalID(activity));
			obj.put("playerId", SDKUtils.getPlayerID(activity));
			obj.put("gameserver", SDKUtils.getGsId(activity));

			String log = obj.toString();
			updatelog(activity, log);
		} catch (NullPointerException e) {
			exceptionlog(activity, e.getMessage() , "");
		} catch (JSONException e) {
			exceptionlog(activity, e.getMessage() , "");
		}

		new DornetorSdkActivity.CPACompleteTask(activity, gameServer).execute();
	}

	/**
	 * Same flow as CPAComplete, but with the "cpa_lv_completed" event and the "CPA_LVComplete"
	 * action. It starts the same CPACompleteTask.
	 */
	public static void CPA_LVComplete(Activity activity,String gameServer) {
		GameConsts.recordEvent("cpa_lv_completed");

		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "CPA_LVComplete");
			obj.put("internalid", SDKUtils.getInternalID(activity));
			obj.put("playerId", SDKUtils.getPlayerID(activity));
			obj.put("gameserver", SDKUtils.getGsId(activity));

			String log = obj.toString();
			updatelog(activity, log);
		} catch (NullPointerException e) {
			exceptionlog(activity, e.getMessage() , "");
		} catch (JSONException e) {
			exceptionlog(activity, e.getMessage() , "");
		}

		new DornetorSdkActivity.CPACompleteTask(activity, gameServer).execute();
	}

	/**
	 * Starts DornetorWidgetService. releasePGTools stops it, and show and hide call the service's
	 * static toolbar methods.
	 */
	public static void initPGTools(Activity activity) {
		Log.i("DornetorSDK", "initPGTools is called");
		Intent i1 = new Intent(activity, DornetorWidgetService.class);
		activity.startService(i1);
	}

	public static void releasePGTools(Activity activity) {
		Intent i1 = new Intent(activity, DornetorWidgetService.class);
		activity.stopService(i1);
	}

	public static void showPGTools(Activity activity) {
		DornetorWidgetService.showToolbar();
	}

	public static void hidePGTools(Activity activity) {
		DornetorWidgetService.hideToolbar();
	}



	public static void updatelog(Activity activity, String log) {
		new DornetorSdkActivity.UpdateLogTask(activity, log).execute();
	}

	/**
	 * Example: errmessage "x" with an empty log uploads "Exception : x -> ". A null message
	 * becomes "null" through string concatenation.
	 */
	public static void exceptionlog(Activity activity, String errmessage , String log) {
		String exceptionstr = "Exception : " + errmessage + " -> " + log;
		updatelog(activity, exceptionstr);
	}

	/**
	 * Checks that the LINE package is installed, then targets its chat-selection activity by
	 * explicit class name with the text as EXTRA_TEXT. Otherwise it shows a short toast asking the
	 * user to install LINE first.
	 */
	public static void line_share(Activity activity, String inviteText) {
		if(SysUtils.isPackageExist(activity, "jp.naver.line.android")){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, inviteText);
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, "請先安裝LINE後再行使用", Toast.LENGTH_SHORT).show();
		}
	}
}
