/*
 * Shows a sign-up form that takes an email, a password typed twice and a gender, and checks them
 * on the device before starting SignupTask. The task posts signed parameters to the "rgst/"
 * endpoint. On success it saves the session key and internal id, then sends the user on the same
 * way a login does: to an ad page, the server list or PlayerTask. The form and the task share the
 * alert and progress views through showAlert, showProgress and hideProgress.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class DornetorSignupFragment extends Fragment implements View.OnClickListener {

	private AutoCompleteTextView mAccount;
	private EditText mPassword;
	private EditText mPassword2;
	private RadioButton mMale;
	private RadioButton mFemale;
	private TextView mAlert;

	private Button mSignup = null;

	private View mProgress = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(getResources().getIdentifier("dornetor_dornetor_signup",
						"layout", getActivity().getPackageName()), container,
						false);

		mAccount = (AutoCompleteTextView) v.findViewById(getResources()
				.getIdentifier("dornetor_signup_account", "id",
						getActivity().getPackageName()));

		// Nothing is pre-filled here, so focus always starts on the account field.
		mAccount.requestFocus();

		mPassword = (EditText) v.findViewById(getResources().getIdentifier(
				"dornetor_signup_password", "id", getActivity().getPackageName()));
		mPassword2 = (EditText) v.findViewById(getResources().getIdentifier(
				"dornetor_signup_password2", "id", getActivity()
						.getPackageName()));
		mMale = (RadioButton) v.findViewById(getResources().getIdentifier(
				"dornetor_signup_male", "id", getActivity().getPackageName()));
		mFemale = (RadioButton) v.findViewById(getResources().getIdentifier(
				"dornetor_signup_female", "id", getActivity().getPackageName()));

		mSignup = (Button) v.findViewById(getResources().getIdentifier(
				"dornetor_signup_signup", "id", getActivity().getPackageName()));
		mSignup.setVisibility(View.VISIBLE);
		mSignup.setOnClickListener(this);

		mProgress = v.findViewById(getResources().getIdentifier(
				"dornetor_signup_progress", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);
		mAlert = (TextView) v.findViewById(getResources().getIdentifier(
				"dornetor_signup_alert", "id", getActivity().getPackageName()));
		mAlert.setVisibility(View.GONE);
		return v;
	}

	/**
	 * The view id is not checked, because the sign-up button is the only view that registers this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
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

		if (TextUtils.isEmpty(mPassword2.getText())) {
			showAlert("請再次輸入密碼");
			return;
		}

		// A mismatch is caught before the length and format checks, so "abc" against "abd" shows
		// the mismatch message, not the length message.
		if (!password.equals(mPassword2.getText().toString())) {
			showAlert("密碼不一致, 請重新輸入");
			return;
		}

		// A password of 5 characters such as "abc12" is rejected here, while "abc123" goes on to
		// validatePassword; the login screen has no such length check.
		if (password.length() < 6) {
			showAlert("密碼至少需要 6 字, 請重新輸入");
			return;
		}

		if (!SDKUtils.validatePassword(password)) {
			showAlert("密碼格式錯誤, 僅能輸入大小寫英文和數字");
			return;
		}

		// One of the radio buttons must be checked; the value passed on is mMale.isChecked(), so
		// checking female sends false.
		if (!mMale.isChecked() && !mFemale.isChecked()) {
			showAlert("請選擇性別");
			return;
		}

		new SignupTask(input, password, mMale.isChecked()).execute();
	}

	/**
	 * The task's mAccount and mPassword are the captured strings and hide the fragment's view
	 * fields of the same names.
	 */
	private class SignupTask extends BaseApiAsyncTask {
		private final String mAccount;
		private final String mPassword;
		private final boolean mIsMale;

		private String mInternalId;

		private String mAdUrl = null;

		public SignupTask(String account, String password, boolean isMale) {
			super(getActivity().getApplicationContext());
			mAccount = account;
			mPassword = password;
			mIsMale = isMale;
		}

		@Override
		protected void onPreExecute() {
			mAlert.setVisibility(View.GONE);
			showProgress();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			String client = "pgmobile";
			// One timestamp is used both as a parameter and inside sig, so it is read only once.
			String timestamp = String.valueOf(System.currentTimeMillis());
			String account = mAccount;
			String password = mPassword;
			String gender = (mIsMale ? "M" : "F");
			// sig hashes client, account, password, gender, timestamp and the reversed constant,
			// in that order, with gender as "M" or "F".
			String sig = toSIG(client, account, password, gender, timestamp,
					ConvertUtils.doReverse("API_SECRET_PLACEHOLDER"));

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("client", client));
			result.add(Pair.create("timestamp", timestamp));
			result.add(Pair.create("account", account));
			result.add(Pair.create("password", password));
			result.add(Pair.create("gender", gender));
			result.add(Pair.create("sig", sig));
			return result;
		}

		@Override
		protected String getApiURL() {
			// The URL is the API base from SDKUtils, then "rgst/", then GameConsts.GC, then ".do".
			return SDKUtils.getApiURL(getContext()) + "rgst/" + GameConsts.GC
					+ ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			BaseAuthResultVO grVo = BaseAuthResultVO.fromJson(responseString);
			LogUtils.d("Pub reg resp123: ", String.valueOf(grVo.getCode()));

			// Unlike login, the email is not saved here, so sign-up does not change what the login
			// screen pre-fills.
			if (grVo.isSuccess()) {
				mInternalId = grVo.getInternalId();
				mAdUrl = grVo.getAdUrl();
				SDKUtils.saveAccessKey(getContext(), grVo.getSessionKey());
				SDKUtils.saveInternalID(getContext(), mInternalId);
			} else {
				throw new ApiException(grVo.getCode(), grVo.getMessage());
			}
		}

		@Override
		protected void onSuccess() {
			// Progress is hidden before the route is chosen, so it does not stay visible if the
			// activity is gone.
			hideProgress();
			GameConsts.recordEvent("login_signup_dornetor");

			if (getActivity() != null) {
				getFragmentManager().popBackStack();
				Fragment fragment = null;
				// Routing matches LoginTask: an ad URL goes to AdFragment; otherwise
				// IS_SERVER_CONTROL_BY_OURSELF chooses between ServerListFragment and PlayerTask.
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
			// The alert reads "(code) text", built from the ApiException raised in onResponse.
			hideProgress();
			showAlert("(" + e.getErrorCode() + ") " + e.getErrorText());
		}
	}

	private void showAlert(String alert) {
		mAlert.setText(alert);
		mAlert.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		mAlert.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}

}
