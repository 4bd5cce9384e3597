/*
 * Signs a player in with a Google account on the device, then sends that identity to the game
 * server. onCreateView reads the device's Google accounts. With one account it connects at once;
 * with several it shows a list, and a click picks one. Either path calls connectClient, which
 * builds a GoogleApiClient for the Plus API and connects it. The client answers through
 * onConnected or onConnectionFailed. On success, GooglePlusAuthTask posts the account name, gender
 * and display name, then moves on to PlayerTask, a server list or an ad page. The chosen account
 * is also kept in DornetorSDK.GOOGLE_PLUS_ACCOUNT, so onResume can reconnect after a resolution
 * screen returns.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.data.GoogleProfileVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePlusAuthFragment extends Fragment implements AdapterView.OnItemClickListener,GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks{
	private static final String TAG = GooglePlusAuthFragment.class.getSimpleName();
	private static final String EXTRA_ACCOUNT = "Account";
	/**
	 * Request code passed to startResolutionForResult; onActivityResult here only calls super, so
	 * the reconnect after a resolution is driven by onResume instead.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	protected static final int REQUEST_AUTHORIZATION=9001;
	private View mProgress;
	private View mAlertLayout;
	private TextView mAlert;
	private ListView mList;
	private Account[] mAccounts;
	private Account mAccount;
	private String accountName;
	
	private GoogleApiClient mGoogleApiClient;
	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;
	/**
	 * Set once a resolution activity has been launched from onConnectionFailed; from then on
	 * onResume rebuilds and connects a client for the globally stored account.
	 */
	private boolean hasResolution = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Layout and view IDs are looked up by name at runtime in the host app's package; if a
		// name is missing, getIdentifier returns 0 and the inflate or the later setVisibility
		// calls fail.
		View v = inflater.inflate(getResources().getIdentifier("dornetor_googleplus_auth", "layout", getActivity().getPackageName()), container,false);
		mList = (ListView) v.findViewById(getResources().getIdentifier("dornetor_googleplus_auth_list", "id", getActivity().getPackageName()));
		mProgress = v.findViewById(getResources().getIdentifier("dornetor_googleplus_auth_progress", "id", getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);
		mAlertLayout = v.findViewById(getResources().getIdentifier("dornetor_googleplus_auth_alert_layout", "id", getActivity().getPackageName()));
		mAlert = (TextView) v.findViewById(getResources().getIdentifier("dornetor_facebook_auth_alert", "id", getActivity().getPackageName()));
		mAlertLayout.setVisibility(View.GONE);
		
		// One dialog is shared by connectClient, onConnected, onConnectionFailed, onStop and the
		// auth task's onPreExecute, so it may be shown by one callback and dismissed by another.
		mConnectionProgressDialog = new ProgressDialog(getActivity());
		mConnectionProgressDialog.setMessage("認證中...");
		if (savedInstanceState != null) {
			Account savedAccount = getArguments().getParcelable("plus_account");
		}
		mAccounts = getAccounts(getActivity().getApplicationContext());
		

		// getAccountsByType returns an empty array when the device has no Google account; the view
		// is then returned with progress and alert hidden and no adapter set, so nothing is
		// offered to pick.
		if (mAccounts == null || mAccounts.length == 0) {
			return v;
		} else if (mAccounts.length == 1) {
			showProgress();
			mAccount = mAccounts[0];
			DornetorSDK.GOOGLE_PLUS_ACCOUNT = mAccount;
			connectClient(mAccount);
		} else {
			// With two or more accounts, their names fill the list in the same order as mAccounts,
			// so a click's position indexes straight back into that array.
			String[] accountNames = new String[mAccounts.length];
			for (int i = 0; i < mAccounts.length; i++) {
				accountNames[i] = mAccounts[i].name;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					getResources().getIdentifier("dornetor_google_auth_list_item", "layout", getActivity().getPackageName()), accountNames);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(this);

			showList();
			
		}
		return v;
	}

	private void showAlert(String msg) {
		mAlert.setText(msg);
		mAlertLayout.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mList.setVisibility(View.GONE);
	}
	
	private void showProgress() {
		mAlertLayout.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
	}
	
	private void showList() {
		mAlertLayout.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns every account of type com.google known to AccountManager; it is static, so it needs
	 * no fragment instance.
	 */
	public static Account[] getAccounts(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		return accounts;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position equals the index in mAccounts because the adapter was built from that array in
		// order.
		mAccount = mAccounts[position];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			DornetorSDK.GOOGLE_PLUS_ACCOUNT = mAccount;
			connectClient(mAccount);
		}
		mGoogleApiClient.connect();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_ACCOUNT, mAccount);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in. Refer to the javadoc for
        // ConnectionResult to see possible error codes.
		
		mConnectionProgressDialog.dismiss();
		
		// When Play services offers a fix such as account choice or consent, its activity is
		// launched and the host switches to the progress fragment; if the intent cannot be sent,
		// the client is disconnected and connected again to retry.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
				hasResolution = true;
				((DornetorSdkActivity) getActivity()).toProgressFragment();
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.disconnect();
				mGoogleApiClient.connect();
			}
		}
		
		// This pop runs on every failure, whether or not a resolution was launched or a reconnect
		// was started above.
		getFragmentManager().popBackStack();
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
    	super.onResume();
    	// Both conditions are needed: hasResolution marks a return from the resolution screen, and
    	// the account is read from DornetorSDK because that is where onCreateView and onItemClick
    	// stored the choice.
    	if (hasResolution && DornetorSDK.GOOGLE_PLUS_ACCOUNT != null) {
    		mAccount = DornetorSDK.GOOGLE_PLUS_ACCOUNT;
    		connectClient(mAccount);
    	}
    	
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Dismisses the dialog and disconnects only a client that exists and is connected; a
    	// NullPointerException in either step is answered by popping this fragment off the back
    	// stack.
    	try{
    	mConnectionProgressDialog.dismiss();
    	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    	}
    	catch (NullPointerException ex){
    		getFragmentManager().popBackStack();
    	}
    }

    /**
     * 成功登入google+後執行
     * */
	@Override
	public void onConnected(Bundle connectionHint) {
		// The account name comes from the connected client; the auth task starts only when a
		// current Person profile is available, otherwise the dialog is dismissed and no server
		// call is made.
		mConnectionProgressDialog.dismiss();
		People people = Plus.PeopleApi;
		people.loadVisible(mGoogleApiClient, null);
		accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
		LogUtils.i(TAG, accountName);
		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null){
			Person currentProfile = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			LogUtils.i(TAG, String.valueOf(currentProfile.getGender()));
			LogUtils.i(TAG, String.valueOf(currentProfile.getDisplayName()));
			new GooglePlusAuthTask(getActivity(), accountName,currentProfile.getGender(),currentProfile.getDisplayName()).execute();
			}
	}

	/*
	 * 以google+帳號向伺服器認證
	 */
	private class GooglePlusAuthTask extends BaseApiAsyncTask {
		
		private GoogleProfileVO mProfileVo = null;
		private String mInternalId = null;
		private String mAdUrl = null;
		private String gAccount = null;
		private String gGender = null;
		private String gName = null;
		
		/**
		 * Collects the values the server needs before execution; gender is converted to text once
		 * here, so getParameters only reads fields.
		 */
		GooglePlusAuthTask(Context context,String account,int gender,String displayName) {
			super(context);
			this.gAccount = account;
			toGender(gender);
			this.gName = displayName;
		}
		
		private String toGender(int gender) {
			// Maps Person gender: 0 (male) gives the first label, and any other value, including
			// female or other, gives the second.
			if (gender == 0)
			{
				gGender = "男";
			}
			else
			{
				gGender = "女";
			}
			return gGender;
		}

		@Override
		protected void onPreExecute() {
			// Shows the fragment's shared dialog while the request runs.
			mConnectionProgressDialog.show();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			final String client = "pgmobile";
			final String timestamp = String.valueOf(System.currentTimeMillis());
			
			final String account = gAccount;
			final String gender = gGender;
			LogUtils.d(TAG, "[%s]", gGender);
			final String name = gName;
			
			// The signature is computed by toSIG over client, account, gender, name and timestamp
			// in that order, with a reversed key string; the same values, with the same timestamp,
			// are also sent as separate parameters.
			final String sig = toSIG(client, account, gender, name, timestamp, ConvertUtils.doReverse("SIG_KEY_PLACEHOLDER"));

			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			params.add(Pair.create("client", "pgmobile"));
			params.add(Pair.create("timestamp", timestamp));

			params.add(Pair.create("email", account));
			params.add(Pair.create("gender",gender));
			params.add(Pair.create("name", name));
			params.add(Pair.create("sig", sig));
			return params;
		}

		@Override
		protected String getApiURL() {
			return SDKUtils.getApiURL(getContext()) + "gauth/" + GameConsts.GC + ".do";
		}
		
		@Override
		protected void onResponse(String responseString) throws Exception {
					BaseAuthResultVO grVo = BaseAuthResultVO.fromJson(responseString);

					// On success the session key and internal ID are saved; PlayerTask later reads
					// that internal ID through SDKUtils.getInternalID. Otherwise the server's code
					// and message are raised as an ApiException.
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
			GameConsts.recordEvent("login_login_google");
			// The task can finish after the fragment is detached, so navigation happens only while
			// an activity is attached.
			if(getActivity() != null){
				Fragment fragment = null;
				// With no ad URL, the flag decides between fetching the player directly with
				// PlayerTask and showing ServerListFragment; with an ad URL, AdFragment opens with
				// it under the key Url.
				if (TextUtils.isEmpty(mAdUrl)) {
						if (!GameConsts.IS_SERVER_CONTROL_BY_OURSELF) {
							new PlayerTask(getActivity()).execute();
						} else {
							fragment = new ServerListFragment();
							((DornetorSdkActivity) getActivity()).toFragment(fragment, false);
						}
				} else {
					fragment = new AdFragment();
					Bundle args = new Bundle();
					args.putString("Url", mAdUrl);
					fragment.setArguments(args);
					((DornetorSdkActivity) getActivity()).toFragment(fragment);
				}
			}
		}

		@Override
		protected void onFailure(ApiException e) {
			// The server's error text is shown, then this fragment is popped only if it is still
			// attached.
			Toast.makeText(getContext(), e.getErrorText(), Toast.LENGTH_LONG).show();
			if (getActivity() != null)
				getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * 建立GoogleApiClient並以指定帳號連接google+
	 * */	
    public void connectClient(Account account) {
    	// A new client is built on every call, bound to the given account name and the Plus login
    	// scope; it uses the application context, while its callbacks come back to this fragment.
    	mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
    			.addConnectionCallbacks(this)
    	    	.addOnConnectionFailedListener(this)
    	    	.setAccountName(account.name)
    	    	.addApi(Plus.API)
    	    	.addScope(Plus.SCOPE_PLUS_LOGIN)
    	    	.build();
    	if(!mGoogleApiClient.isConnected()) {
    		// With no stored failure result the dialog is shown and a connection starts; otherwise
    		// the stored result's resolution is launched, and if that cannot be sent the result is
    		// cleared and a plain connect is tried.
    		if (mConnectionResult == null) {
    			mConnectionProgressDialog.show();
    			mGoogleApiClient.connect();
    		} else {
    			try {
    				mConnectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
    			} catch (IntentSender.SendIntentException e) {
    				// 重嘗試連接
    				mConnectionResult = null;
    				mGoogleApiClient.connect();
    			}
    		}
    	}
    	
    }

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

}
