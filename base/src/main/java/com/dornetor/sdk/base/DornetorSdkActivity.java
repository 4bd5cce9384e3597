/*
 * Hosts the SDK's login, payment and Facebook-share screens in one activity, and onCreate reads
 * the "Page" extra to decide which fragment or task to start. Fragments are swapped into the
 * "container" view through toFragment. The flows end through myAuthFinish or myFinish, which
 * report a State value both as the activity result and to the static listeners on DornetorSDK.
 * onCreate also fetches a missing Google in-app id, starts ad and install tracking, and registers
 * for GCM push in the background. The nested BaseApiAsyncTask subclasses build signed parameter
 * lists for endpoints under SDKUtils.getApiURL, and DornetorSDK.IS_LOGIN is set when an auth page
 * opens and cleared in onDestroy.
 */
package com.dornetor.sdk.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dornetor.sdk.base.Consts.State;
import com.dornetor.sdk.base.fragment.auth.AdFragment;
import com.dornetor.sdk.base.fragment.auth.FacebookAuthFragment;
import com.dornetor.sdk.base.fragment.auth.GooglePlusAuthFragment;
import com.dornetor.sdk.base.fragment.auth.PlayerTask;
import com.dornetor.sdk.base.fragment.auth.ProgressFragment;
import com.dornetor.sdk.base.fragment.auth.DornetorLoginFragment;
import com.dornetor.sdk.base.fragment.auth.DornetorSignupFragment;
import com.dornetor.sdk.base.fragment.auth.ServerListFragment;
import com.dornetor.sdk.base.fragment.payment.GooglePaymentFragment;
import com.dornetor.sdk.base.fragment.payment.WebViewPaymentFragment;
import com.dornetor.sdk.pgbase.data.BaseResultVO;
import com.dornetor.sdk.pgbase.data.CPACompleteResultVO;
import com.dornetor.sdk.pgbase.data.GoogleInAppKeyResultVO;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.ApiUtils;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.CodeUtils;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DornetorSdkActivity extends FragmentActivity implements
		FragmentManager.OnBackStackChangedListener {

	private static final String TAG = DornetorSdkActivity.class.getSimpleName();
	private static final String TAG_PROGRESS = ProgressFragment.class
			.getSimpleName();

	/**
	 * Passed to the Play Services error dialog in checkPlayServices and matched again in
	 * onActivityResult.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Matched in onActivityResult so that the activity closes once the Facebook share dialog
	 * returns a result.
	 */
	private final static int FB_SERVICES_RESOLUTION_REQUEST = 64207;
	private final static String PROPERTY_APP_VERSION = "appVersion";
	// 與google服務器連接
	private GoogleCloudMessaging mGcm;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Loaded from SDKUtils in onCreate and overwritten by RegisterGcmIdTask on the background
	 * thread.
	 */
	private String mRegId;

	/**
	 * Intent extra key read in onCreate. The four values below pick the screen; any other value,
	 * or a missing one, finishes the activity at once.
	 */
	static final String EXTRA_PAGE = "Page";
	static final String EXTRA_PAGE_AUTH = "Auth";
	static final String EXTRA_PAGE_DIRECT_AUTH = "Direct Auth";
	static final String EXTRA_PAGE_PAYMENT = "Payment";
	static final String EXTRA_PAGE_FBSHARE = "fb_share";

	/**
	 * Tracks the pending Facebook share dialog call, so it must be created here before
	 * FacebookShare runs.
	 */
	private UiLifecycleHelper mUiHelper;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout, like the "container" id later, is looked up by name in the app's own package
		// at runtime rather than through an R field.
		setContentView(getResources().getIdentifier("dornetor_home", "layout",
				getPackageName()));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		if (GameConsts.IS_SCREEN_ORIENTAION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getSupportFragmentManager().addOnBackStackChangedListener(this);

		mUiHelper = new UiLifecycleHelper(this, null);
		mUiHelper.onCreate(savedInstanceState);

		// This assumes the intent carries extras; an intent without extras would throw a
		// NullPointerException here.
		final String page = getIntent().getExtras().getString(EXTRA_PAGE);

		// IS_LOGIN blocks a second login flow while one is open. If it is already true, both auth
		// pages fall through to the final else and the activity finishes.
		if (EXTRA_PAGE_AUTH.equals(page) && !DornetorSDK.IS_LOGIN) {
			DornetorSDK.IS_LOGIN = true;
			GameConsts.recordEvent("login_open_login");
			DornetorLoginFragment fragment = new DornetorLoginFragment();
			// The login screen is the root fragment, so it is kept off the back stack and back
			// does not return to an empty container.
			toFragment(fragment, false);
		} else if (EXTRA_PAGE_DIRECT_AUTH.equals(page) && !DornetorSDK.IS_LOGIN) {

			// A stored last-login id of "0" counts as no usable previous login, so the full login
			// screen is shown.
			if (SDKUtils.getLastLoginInternalID(this).equals("0")) {
				DornetorSDK.IS_LOGIN = true;
				GameConsts.recordEvent("login_open_login");
				DornetorLoginFragment fragment = new DornetorLoginFragment();
				toFragment(fragment, false);
			} else {
				DornetorSDK.IS_LOGIN = true;
				GameConsts.recordEvent("login_direct_login");
				// When server choice is not handled by this SDK, PlayerTask logs in directly.
				// Otherwise a saved server code is required, and an empty one falls back to the
				// login screen.
				if (!GameConsts.IS_SERVER_CONTROL_BY_OURSELF) {

					new PlayerTask(this).execute();

				} else {
					if (SDKUtils.getServerCode(this).equals("")) {
						DornetorLoginFragment fragment = new DornetorLoginFragment();
						toFragment(fragment, false);
					} else {
						ServerListFragment fragment = new ServerListFragment();
						// The inner PlayerTask of ServerListFragment is created through a fresh
						// instance, and it runs the login for the stored server without showing
						// the list.
						fragment.new PlayerTask(this, SDKUtils.getServerCode(this))
								.execute();
					}

				}
			}
		} else if (EXTRA_PAGE_PAYMENT.equals(page)) {
			Fragment fragment = new WebViewPaymentFragment();
			toFragment(fragment, false);
		} else if (EXTRA_PAGE_FBSHARE.equals(page)) {

			final String shareName = getIntent().getExtras().getString(
					"shareName");
			final String shareDescription = getIntent().getExtras().getString(
					"shareDescription");
			final String shareURL = getIntent().getExtras().getString(
					"shareURL");
			final String sharePhoto = getIntent().getExtras().getString(
					"sharePhoto");

			FacebookShare(shareName, shareDescription, shareURL, sharePhoto);

		} else {
			finish();
			return;
		}
		// Runs for every page that did not finish above, and fetches the id only when none is
		// stored yet.
		String googleInAppId = SDKUtils.getGoogleInAppId(getApplicationContext());
		if(TextUtils.isEmpty(googleInAppId))
			new GoogleInAppIdTask(getApplicationContext()).execute();
		// The logo activity is started on top only for the two auth pages, with fade animations
		// looked up by name in the "android" package.
		if (EXTRA_PAGE_AUTH.equals(page) || EXTRA_PAGE_DIRECT_AUTH.equals(page)) {
		Intent i = new Intent(this, DornetorLogoActivity.class);
		startActivity(i);
		overridePendingTransition(getResources().getIdentifier("fade_in",
				"anim", "android"),
				getResources().getIdentifier("fade_out", "anim", "android"));
		}

		// Chartboost is started here, and its lifecycle calls below mirror each activity callback.
		Chartboost.startWithAppId(this, GameConsts.CB_APP_ID,
				GameConsts.CB_APP_KEY);
		Chartboost.onCreate(this);
		AppsFlyerLib.setAppsFlyerKey(GameConsts.APPSFLYER_UID);
		AppsFlyerLib.sendTracking(getApplicationContext());
		// gcm:
		if (checkPlayServices()) {
			mGcm = GoogleCloudMessaging.getInstance(this);
			mRegId = SDKUtils.getRegId(this);
			LogUtils.d(TAG, "regid --> " + mRegId);

			if (mRegId == null || mRegId.isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		Log.d(TAG, "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart(this);
		Log.d(TAG, "onStart");
		// A NullPointerException from either tracker is swallowed, so a tracking failure never
		// stops the activity from starting.
		try {
			EasyTracker.getInstance(getApplicationContext()).activityStart(this);
			FlurryAgent.onStartSession(this, GameConsts.FLURRY_KEY);
		} catch (NullPointerException e) {

		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		Chartboost.onStop(this);
		try {
			// Same swallowing as in onStart, so stopping never fails on the trackers.
			EasyTracker.getInstance(getApplicationContext()).activityStop(this);
			FlurryAgent.onEndSession(this);
		} catch (NullPointerException e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
		Log.d(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag here lets the next auth intent open a login flow again.
		DornetorSDK.IS_LOGIN = false;
		Chartboost.onDestroy(this);
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check repeats on every resume, so the error dialog or finish can happen again after
		// returning from the Play Services resolution screen.
		checkPlayServices();
		Chartboost.onResume(this);
		Log.d(TAG, "onResume");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
			Fragment plusFragment = new GooglePlusAuthFragment();
			// A cancelled Play Services resolution clears the stored Google+ account and shows a
			// failure toast.
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Google+ 認證失敗", Toast.LENGTH_LONG)
						.show();
				DornetorSDK.GOOGLE_PLUS_ACCOUNT = null;
			} else if (resultCode == RESULT_OK) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("plus_account",
						DornetorSDK.GOOGLE_PLUS_ACCOUNT);
				plusFragment.setArguments(bundle);

			}

		}
		// Either result from the share request finishes the activity. Other request codes go to
		// the superclass first.
		if (requestCode == FB_SERVICES_RESOLUTION_REQUEST) {
			Log.e("Activity", String.format("resultCode:"+resultCode));
			if (resultCode == RESULT_OK) {
				Log.d("Activity", "FB shared success or just back");
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("Activity", "FB shared Failed");
				finish();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// A GooglePaymentFragment, found by the class-name tag that toFragment assigns, receives
		// every activity result through its own overload with this activity as the first argument.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				GooglePaymentFragment.class.getSimpleName());

		if (fragment != null) {
			GooglePaymentFragment googleFragment = (GooglePaymentFragment) fragment;
			googleFragment.onActivityResult(this, requestCode, resultCode, data);
		} else if (requestCode == FB_SERVICES_RESOLUTION_REQUEST)
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Collects the names of all Google accounts on the device and returns an empty array when
	 * there are none.
	 */
	public static String[] getAccountNames(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager
				.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	public void toFacebookLoginFragment() {
		FacebookAuthFragment fragment = new FacebookAuthFragment();
		toFragment(fragment);
	}

	/**
	 * Shows the native share dialog only when the Facebook app can present it. Otherwise it toasts
	 * and finishes, because this activity was opened only to share. The dialog's result comes back
	 * through onActivityResult with the Facebook request code.
	 */
	@SuppressWarnings("deprecation")
	private void FacebookShare(String name, String description, String link,
			String picture) {
		// 檢查facebook 應用
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			com.facebook.widget.FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(
					this)
					.setApplicationName("").setLink(link).setName(name)
					.setPicture(picture).setDescription(description);

			FacebookDialog shareDialog = builder.build();
			// Registering the call lets mUiHelper match the later activity result to this dialog.
			mUiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Toast.makeText(getApplicationContext(), "請安裝Facabook app並登入後再次嘗試",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		// Both fragments are located by class-name tag. With neither present, back works as usual.
		// With the payment web view present, a confirmation dialog appears, and confirming
		// finishes the whole activity. With only an AdFragment present, the back press is consumed
		// and nothing happens.
		Fragment webViewFragment = getSupportFragmentManager()
				.findFragmentByTag(
						WebViewPaymentFragment.class.getSimpleName());
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				AdFragment.class.getSimpleName());
		if (fragment == null && webViewFragment == null) {
			super.onBackPressed();
		} else {
			if (webViewFragment != null) {

				new AlertDialog.Builder(this)
						.setMessage("確認離開儲值頁面")
						.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create().show();

			}

		}

	}

	@Override
	public void onBackStackChanged() {

	}

	public void toDornetorSignupFragment() {
		DornetorSignupFragment fragment = new DornetorSignupFragment();
		toFragment(fragment);
	}

	/**
	 * The progress fragment is added over the current fragment instead of replacing it. It gets
	 * its own tag and back stack entry, so popping the stack removes the overlay and shows the
	 * previous fragment again.
	 */
	public void toProgressFragment() {
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.add(getResources().getIdentifier("container", "id",
				getPackageName()), new ProgressFragment(), TAG_PROGRESS);
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.addToBackStack(null);
		// commitAllowingStateLoss avoids an IllegalStateException when this runs after the state
		// is saved, for example from an async callback. The cost is that the change may be lost if
		// the activity is restored.
		trans.commitAllowingStateLoss();
	}

	/**
	 * This default overload puts the fragment on the back stack.
	 */
	public void toFragment(Fragment fragment) {
		toFragment(fragment, true);
	}

	public void toFragment(Fragment fragment, boolean addToBackStack) {
		toFragment(fragment, addToBackStack, true);
	}

	public void toFragment(Fragment fragment, boolean addToBackStack,
			boolean transition) {
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		// The tag is the fragment's simple class name, which is how onBackPressed and
		// onActivityResult find fragments later. Two fragments of the same class would share one
		// tag.
		trans.replace(getResources().getIdentifier("container", "id",
				getPackageName()), fragment, fragment.getClass()
				.getSimpleName());

		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		if (addToBackStack) {
			trans.addToBackStack(null);
		}
		trans.commitAllowingStateLoss();

	}

	/**
	 * The result code is state.getValue(), and the login listener gets the same code and intent
	 * before the activity finishes.
	 */
	public void myAuthFinish(State state, Intent i) {

		setResult(state.getValue(), i);
		if (DornetorSDK.loginListener != null) {
			DornetorSDK.loginListener.onResponse(state.getValue(), i);
		}
		finish();
	}

	public void myFinish(State state, PurchaseInfo info) {
		Intent i = null;
		// The pay rate is parsed on every call, even when the purchase failed. A non-numeric
		// stored rate throws NumberFormatException before any listener is told.
		double d = Double.parseDouble(SDKUtils.getPayRate(this));
		if (State.Success.equals(state)) {
			AppsFlyerLib.setCurrencyCode("TWD");
			AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
					"purchase", String.valueOf(info.getPrice()));
			GameConsts.recordEvent("purchase", "amount",
					String.valueOf(info.getPrice()));
			i = new Intent();
			i.putExtra("Price", info.getPrice());
			i.putExtra("OrderId", info.getOrderNo());
			i.putExtra("ItemName", info.getItemCode());
			i.putExtra("Currency", "TWD");
			// The cast truncates toward zero. For example, price 150 and rate 1.5 give 225, while
			// price 99 and rate 0.33 give 32.67 and become 32.
			i.putExtra("VirtualAmount", (int) (info.getPrice() * d));
		} else {
			Toast.makeText(getApplicationContext(), "取消購買", Toast.LENGTH_LONG).show();
		}
		// The purchase listener is notified before setResult, with the same code and intent.
		if (DornetorSDK.purchaseListener != null) {
			DornetorSDK.purchaseListener.onResponse(state.getValue(), i);
		}
		setResult(state.getValue(), i);
		finish();
	}
	/**
	 * Fetches the Google in-app id from the server and saves it through SDKUtils. A non-success
	 * result becomes an ApiException carrying the server's code and message.
	 */
	public static class GoogleInAppIdTask extends BaseApiAsyncTask {

		public GoogleInAppIdTask(Context context) {
			super(context);
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			final String client = "pgmobile";
			final String timestamp = String.valueOf(System.currentTimeMillis());
			final String SECRET = "YOUR_API_SECRET";
			// toSIG gets the client name, the timestamp and the reversed secret in that order. The
			// timestamp is the current time in milliseconds, so every call signs a different
			// value.
			final String sig = toSIG(client,timestamp, ConvertUtils.doReverse(SECRET));

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("client", client));
			result.add(Pair.create("timestamp", timestamp));
			result.add(Pair.create("sig", sig));
			return result;
		}

		@Override
		protected String getApiURL() {
			// The endpoint is the API base, a path segment, the game code GameConsts.GC and ".do";
			// the other tasks build their URLs the same way.
			return SDKUtils.getApiURL(getContext()) + "qgpkey/" + GameConsts.GC
					+ ".do";
		}

		@Override
		protected void onSuccess() {
		}

		@Override
		protected void onFailure(ApiException e) {
		}

		@Override
		protected void onResponse(String responseString) throws Exception {

			GoogleInAppKeyResultVO resultVo = GoogleInAppKeyResultVO
					.fromJson(responseString);
			if (resultVo.isSuccess()) {
				SDKUtils.saveGoogleInAppId(getContext(), resultVo.getGoogleAppId());

			} else
				throw new ApiException(resultVo.getCode(), resultVo.getMessage());
		}
	}

	/**
	 * Sends the internal id and the given server code under "gameServerCode2" without any
	 * signature, and only logs a successful result.
	 */
	public static class CPACompleteTask extends BaseApiAsyncTask {

		private String mGameServerCode;

		public CPACompleteTask(Context context, String gameServerCode) {
			super(context);
			mGameServerCode = gameServerCode;
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			final String internalId = SDKUtils.getInternalID(getContext());

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("internalId", internalId));
			result.add(Pair.create("gameServerCode2", mGameServerCode));
			return result;
		}

		@Override
		protected String getApiURL() {
			return SDKUtils.getApiURL(getContext()) + "ncr/" + GameConsts.GC
					+ ".do";

		}

		@Override
		protected void onSuccess() {
		}

		@Override
		protected void onFailure(ApiException e) {
		}

		@Override
		protected void onResponse(String responseString) throws Exception {

			CPACompleteResultVO resultVo = CPACompleteResultVO
					.fromJson(responseString);
			if (resultVo.isSuccess()) {
				LogUtils.d(TAG, "CPAComplete %s / Result %s",
						resultVo.getMessage(),resultVo.getCode());
			} else
				throw new ApiException(resultVo.getCode(), resultVo.getMessage());
		}
	}

	/**
	 * Logout request signed over client, internal id and timestamp in that order, although the
	 * parameters are listed in a different order.
	 */
	public static class LogoutTask extends BaseApiAsyncTask {

		public LogoutTask(Context context) {
			super(context);
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			final String client = "pgmobile";
			final String timestamp = String.valueOf(System.currentTimeMillis());
			final String SECRET = "YOUR_API_SECRET";
			final String internalId = SDKUtils.getInternalID(getContext());

			final String sig = toSIG(client, internalId, timestamp,
					ConvertUtils.doReverse(SECRET));
			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

			result.add(Pair.create("client", client));
			result.add(Pair.create("timestamp", timestamp));
			result.add(Pair.create("internalId", internalId));
			result.add(Pair.create("sig", sig));

			return result;
		}

		@Override
		protected String getApiURL() {

			return SDKUtils.getApiURL(getContext()) + "logout/"
					+ GameConsts.GC + ".do";

		}

		@Override
		protected void onSuccess() {
		}

		@Override
		protected void onFailure(ApiException e) {
		}

		@Override
		protected void onResponse(String responseString) throws Exception {

			BaseResultVO resultVo = BaseResultVO.fromJson(responseString);
		// Only a code of exactly 1 counts as success; any other code becomes an ApiException.
		if (resultVo.getCode() == 1) {
			LogUtils.d(TAG, resultVo.getMessage());
			} else
				throw new ApiException(resultVo.getCode(), resultVo
						.getMessage());
		}
	}

	/**
	 * Sends a log message signed over client and message. Unlike the other tasks it has no
	 * timestamp, so the same message always gives the same signature.
	 */
	public static class UpdateLogTask extends BaseApiAsyncTask {
		private String mLog;

		public UpdateLogTask(Context context, String log) {
			super(context);
			this.mLog = log;
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			final String client = "pgmobile";
			final String message = mLog;
			final String SECRET = "YOUR_API_SECRET";
			final String sig = toSIG(client, message,
					ConvertUtils.doReverse(SECRET));
			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

			result.add(Pair.create("client", client));
			result.add(Pair.create("message", message));
			result.add(Pair.create("sig", sig));
			return result;
		}

		@Override
		protected String getApiURL() {
			return SDKUtils.getApiURL(getContext()) + "mal/" + GameConsts.GC
					+ ".do";
		}

		@Override
		protected void onSuccess() {
		}

		@Override
		protected void onFailure(ApiException e) {
		}

		@Override
		protected void onResponse(String responseString) throws Exception {

			BaseResultVO resultVo = BaseResultVO.fromJson(responseString);
			if (resultVo.getCode() == 1) {
				LogUtils.d(TAG, "%s", resultVo.getMessage());
			} else
				throw new ApiException(resultVo.getCode(), resultVo
						.getMessage());
		}
	}

	/**
	 * Returns true only when Play Services is available. A recoverable error shows the resolution
	 * dialog, whose result arrives in onActivityResult; any other error finishes the activity.
	 * Both error cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {

		new RegisterGcmIdTask(this).execute();
	}

	/**
	 * This is a non-static inner class because it writes the activity's mGcm and mRegId, so it
	 * holds the activity while it runs.
	 */
	private class RegisterGcmIdTask extends AsyncTask<Void, Void, BaseResultVO> {
		Context mContext;

		public RegisterGcmIdTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected BaseResultVO doInBackground(Void... params) {
			String msg = "";
			final String senderId = "YOUR_GCM_SENDER_ID";
			try {
				if (mGcm == null) {
					mGcm = GoogleCloudMessaging
							.getInstance(getApplicationContext());
				}
				// register blocks on the network, which is why it runs in doInBackground.
				mRegId = mGcm.register(senderId);
				msg = "Device registered, registration ID=" + mRegId;

				SDKUtils.saveRegId(mContext, mRegId);

			} catch (IOException ex) {

				msg = "Error :" + ex.getMessage();

			}
			// This is still called after an IOException, and then it sends whatever mRegId held
			// before the failed attempt.
			return RegisterGcmGameResult(mContext, mRegId);
		}

		@Override
		protected void onPostExecute(BaseResultVO result) {
			// A null result means RegisterGcmGameResult caught an ApiException.
			if (result != null)
				LogUtils.d(TAG, "Code -> " + result.getCode());
		}
	}

	/**
	 * Posts the registration id to the push endpoint through ApiUtils.callPartnerApi. The
	 * signature is the md5 of client, package name, game code, registration id, timestamp and
	 * secret, joined by "|" in that order. The secret itself is never sent as a parameter.
	 */
	private static BaseResultVO RegisterGcmGameResult(Context context,
			String registerId) {
		String apiUrl = "https://api.push-service.example/m/gcmuser/v1/createUser";
		final String client = "dornetor";
		final String packagename = context.getPackageName();
		final String gamecode = GameConsts.GC;
		final String timestamp = String.valueOf(System.currentTimeMillis());
		final String secret = "YOUR_PUSH_SECRET";
		final String sig = CodeUtils.md5(client + "|" + packagename + "|"
				+ gamecode + "|" + registerId + "|" + timestamp + "|" + secret);
		try {

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("client", client));
			result.add(Pair.create("packagename", packagename));
			result.add(Pair.create("gamecode", gamecode));
			result.add(Pair.create("registerId", registerId));
			result.add(Pair.create("timestamp", timestamp));
			result.add(Pair.create("sig", sig));



			String jsonStr = ApiUtils.callPartnerApi(context, apiUrl, result);

			BaseResultVO vo = BaseResultVO.fromJson(jsonStr);

			return vo;
		} catch (ApiException e) {
			e.printStackTrace();
			return null;
		}

	}
}
