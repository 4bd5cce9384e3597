/*
 * Shows an email and password login screen and sends the user on to sign-up, Facebook login or
 * Google login through the hosting DornetorSdkActivity. Every layout and view is looked up by name
 * with getIdentifier against the activity's package, so those names must exist in the host app.
 * The login button and the keyboard's send action both run login(), which checks the input and
 * then starts LoginTask. The task posts signed parameters to the auth endpoint, saves the returned
 * internal id, email and session key, and then opens an ad page or the server list, or runs
 * PlayerTask. The form and the task share the alert and progress views through showAlert,
 * showProgress and hideProgress.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class DornetorLoginFragment extends Fragment implements View.OnClickListener {

	private AutoCompleteTextView mAccount;
	private EditText mPassword;
	private TextView mAlert;
	private Button mLogin = null;
	private ImageButton mFacebookLogin = null;
	private ImageButton mGoogleLogin = null;

	private View mProgress = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				getResources().getIdentifier("dornetor_dornetor_login", "layout",
						getActivity().getPackageName()), container, false);

		mAccount = (AutoCompleteTextView) v.findViewById(getResources()
				.getIdentifier("dornetor_login_account", "id",
						getActivity().getPackageName()));

		// The email saved by a past successful LoginTask pre-fills the account field; when none is
		// saved, focus goes to the empty account field instead.
		String email = SDKUtils.getEmail(getActivity());

		if (TextUtils.isEmpty(email)) {
			mAccount.requestFocus();
		} else {
			mAccount.setText(email);
		}

		mPassword = (EditText) v.findViewById(getResources().getIdentifier(
				"dornetor_login_password", "id", getActivity().getPackageName()));
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Only the send action is handled here; returning false for any other action
				// leaves it to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login();
					// The keyboard is hidden after login() returns, whether validation passed or
					// an alert was shown.
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		TextView signup = (TextView) v.findViewById(getResources()
				.getIdentifier("dornetor_login_signup", "id",
						getActivity().getPackageName()));
		signup.setOnClickListener(this);

		mLogin = (Button) v.findViewById(getResources().getIdentifier(
				"dornetor_login_login", "id", getActivity().getPackageName()));
		// Visibility is set in code, so the layout's own default for these buttons has no effect.
		mLogin.setVisibility(View.VISIBLE);
		mLogin.setOnClickListener(this);

		mFacebookLogin = (ImageButton) v.findViewById(getResources()
				.getIdentifier("dornetor_facebook_login_button", "id",
						getActivity().getPackageName()));
		mFacebookLogin.setVisibility(View.VISIBLE);
		mFacebookLogin.setOnClickListener(this);

		mGoogleLogin = (ImageButton) v.findViewById(getResources()
				.getIdentifier("dornetor_google_login_button", "id",
						getActivity().getPackageName()));
		mGoogleLogin.setVisibility(View.VISIBLE);
		mGoogleLogin.setOnClickListener(this);

		mProgress = v.findViewById(getResources().getIdentifier(
				"dornetor_login_progress", "id", getActivity().getPackageName()));
		// Progress and alert start hidden; showProgress and showAlert turn them on later.
		mProgress.setVisibility(View.GONE);
		mAlert = (TextView) v.findViewById(getResources().getIdentifier(
				"dornetor_login_alert", "id", getActivity().getPackageName()));
		mAlert.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Ids are compared with getIdentifier lookups to match how the views were found; a view
		// with any other id falls through and nothing happens.
		int id = v.getId();
		if (id == getResources().getIdentifier("dornetor_login_signup", "id",
				getActivity().getPackageName())) {
			// This fragment is popped before the activity shows sign-up, so the login screen is
			// not left beneath it on the back stack.
			getFragmentManager().popBackStack();
			((DornetorSdkActivity) getActivity()).toDornetorSignupFragment();
			return;
		}

		else if (id == getResources().getIdentifier("dornetor_login_login", "id",
				getActivity().getPackageName())) {
			login();
			return;
		}

		else if (id == getResources().getIdentifier(
				"dornetor_facebook_login_button", "id",
				getActivity().getPackageName())) {
			((DornetorSdkActivity) getActivity()).toFacebookLoginFragment();
			return;
		}

		else if (id == getResources().getIdentifier(
				"dornetor_google_login_button", "id",
				getActivity().getPackageName())) {
			// Google login builds its fragment here and passes it to the generic toFragment, while
			// Facebook goes through its own activity method.
			Fragment fr = new GooglePlusAuthFragment();
			((DornetorSdkActivity) getActivity()).toFragment(fr);
			return;
		}

	}

	/**
	 * Checks run in a fixed order: empty account, email format, empty password, password format.
	 * The first failure shows one alert and returns before any request is made, so a blank account
	 * with a blank password shows only the account prompt.
	 */
	private void login() {
		String input = mAccount.getText().toString();
		if (TextUtils.isEmpty(input)) {
			showAlert("請輸入帳號");
			return;
		}

		if (!SDKUtils.validateEmail(input)) {
			showAlert("Email 格式錯誤");
			return;
		}

		String password = mPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			showAlert("請輸入密碼");
			return;
		}

		if (!SDKUtils.validatePassword(password)) {
			showAlert("密碼格式錯誤, 僅能輸入大小寫英文和數字");
			return;
		}

		new LoginTask(input, password).execute();
	}

	/**
	 * Inside the task, mAccount and mPassword are the captured strings and hide the fragment's
	 * view fields of the same names.
	 */
	private class LoginTask extends BaseApiAsyncTask {
		private final String mAccount;
		private final String mPassword;
		private String mInternalId;

		private String mAdUrl = null;

		public LoginTask(String account, String password) {
			// getActivity() must be non-null when the task is built; login() only runs from this
			// fragment's view callbacks.
			super(getActivity().getApplicationContext());
			mAccount = account;
			mPassword = password;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			String client = "pgmobile";
			// One timestamp in milliseconds is sent as a parameter and also goes into both the
			// password hash and sig, so the value must be read only once.
			String timestamp = String.valueOf(System.currentTimeMillis());
			String account = mAccount;
			// the password is sent as a hash salted with the secret and the timestamp
			String password = toSIG(toSIG(mPassword)
					+ ConvertUtils.doReverse("API_SECRET_PLACEHOLDER") + timestamp);
			// sig hashes client, account, the already salted password, timestamp and the reversed
			// constant, in that order; changing the order or any value changes the signature, and
			// the constant itself is not sent.
			String sig = toSIG(client, account, password, timestamp,
					ConvertUtils.doReverse("API_SECRET_PLACEHOLDER"));

			// Parameters are added in the order client, timestamp, account, password, sig.
			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("client", client));
			result.add(Pair.create("timestamp", timestamp));
			result.add(Pair.create("account", account));
			result.add(Pair.create("password", password));
			result.add(Pair.create("sig", sig));
			return result;
		}

		@Override
		protected String getApiURL() {
			// The URL is the API base from SDKUtils, then "auth/", then GameConsts.GC, then ".do".
			return SDKUtils.getApiURL(getContext()) + "auth/" + GameConsts.GC
					+ ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			BaseAuthResultVO grVo = BaseAuthResultVO.fromJson(responseString);
			// Only the response code is logged, not the session key or id.
			LogUtils.d("Pub resp123: ", String.valueOf(grVo.getCode()));

			// The email saved here is what onCreateView pre-fills next time. A non-success code
			// becomes an ApiException carrying the server's code and message, which onFailure
			// shows.
			if (grVo.isSuccess()) {
				mInternalId = grVo.getInternalId();
				mAdUrl = grVo.getAdUrl();
				SDKUtils.saveInternalID(getContext(), mInternalId);
				SDKUtils.saveEmail(getContext(), mAccount);
				SDKUtils.saveAccessKey(getContext(), grVo.getSessionKey());
			} else {
				throw new ApiException(grVo.getCode(), grVo.getMessage());
			}
		}

		@Override
		protected void onSuccess() {
			GameConsts.recordEvent("login_login_dornetor");

			// The fragment may have lost its activity by the time the request ends; then nothing
			// navigates, and only the event is recorded.
			if (getActivity() != null) {
				getFragmentManager().popBackStack();
				Fragment fragment = null;

				// A non-empty ad URL always wins and is passed to AdFragment as "Url". Without
				// one, IS_SERVER_CONTROL_BY_OURSELF chooses between ServerListFragment and
				// PlayerTask.
				if (TextUtils.isEmpty(mAdUrl)) {
					if (!GameConsts.IS_SERVER_CONTROL_BY_OURSELF) {
						new PlayerTask(getActivity()).execute();
					} else {
						fragment = new ServerListFragment();
						((DornetorSdkActivity) getActivity()).toFragment(
								fragment, false);
					}
				} else {
					fragment = new AdFragment();
					Bundle bundle = new Bundle();
					bundle.putString("Url", mAdUrl);
					fragment.setArguments(bundle);
					((DornetorSdkActivity) getActivity()).toFragment(fragment,
							false);
				}
			}
		}

		@Override
		protected void onFailure(ApiException e) {
			// The alert reads "(code) text"; for example, code 101 with text "X" shows "(101) X".
			hideProgress();
			showAlert("(" + e.getErrorCode() + ") " + e.getErrorText());
		}
	}

	private void showAlert(String alert) {
		mAlert.setText(alert);
		mAlert.setVisibility(View.VISIBLE);
	}

	/**
	 * A stale alert is hidden while a request runs.
	 */
	private void showProgress() {
		mAlert.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}

}
