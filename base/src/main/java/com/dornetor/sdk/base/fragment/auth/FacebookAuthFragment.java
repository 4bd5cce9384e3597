/*
 * Logs the player in through Facebook and then the game server, then routes to the next screen.
 * onCreateView sets up a UiLifecycleHelper with the shared statusCallback, clears any cached
 * session and opens a new one asking for the email permission. SessionStatusCallback, once the
 * fragment is resumed and the session is open, requests the /me profile; the parsed profile plus
 * the access token feed FacebookLoginTask. That task posts signed parameters to the fbauth
 * endpoint and stores the returned internal id and session key. It then shows AdFragment when the
 * server sends an ad URL, otherwise PlayerTask or ServerListFragment. The lifecycle overrides
 * forward to the helper and maintain the isResumed gate.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.data.FacebookProfileVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookAuthFragment extends Fragment {
    private static final String TAG = FacebookAuthFragment.class.getSimpleName();
    /**
     * Written in the Graph callback just before FacebookLoginTask is created there, so
     * getParameters reads the token of the current session.
     */
    private String accessToken; 
    private View mProgress;
    private View mAlertLayout;
    private TextView mAlert;
    /**
     * Gate for SessionStatusCallback: state changes arriving while the fragment is paused are
     * ignored.
     */
    private boolean isResumed = false;
    private UiLifecycleHelper fbUiLifecycleHelper;
    /**
     * One instance is shared by the lifecycle helper and both session-open calls, so every state
     * change reaches the same handler.
     */
    private final Session.StatusCallback statusCallback =new SessionStatusCallback(); 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // for keep pieces of data around at times when onCreate method is called, e.g. during orientation changes
        setRetainInstance(true); 
        fbUiLifecycleHelper = new UiLifecycleHelper(getActivity(), statusCallback);
        // Created anew on every onCreateView and given the saved state, so the helper can restore
        // its pending session work.
        fbUiLifecycleHelper.onCreate(savedInstanceState);
        Session session = Session.getActiveSession(); 
        
        // --------------------------------------------------
        // This is for facebook 登出
        // --------------------------------------------------   
        session.closeAndClearTokenInformation();
        
        
       /*
        * --------------------------------------------------
        * 未登入,登入分支點
        * --------------------------------------------------
        */
        if (!session.isOpened() && !session.isClosed()) {
            // Both branches request only "email" and report to statusCallback. Passing this
            // fragment means the login screen's result returns through onActivityResult.
            session.openForRead(new Session.OpenRequest(this)
                .setCallback(statusCallback)
                .setPermissions(Arrays.asList("email")));
        } else {
            // openActiveSession with true allows the login UI to be shown when no usable token
            // remains.
            Session.openActiveSession(getActivity(), this, true, Arrays.asList("email"), statusCallback);  
        }
        
        View view = inflater.inflate(getResources().getIdentifier(
                "dornetor_facebook_auth", "layout",
                getActivity().getPackageName()), container, false);
        
        mProgress = view.findViewById(getResources().getIdentifier(
                "dornetor_facebook_auth_progress", "id", getActivity().getPackageName()));
        mProgress.setVisibility(View.VISIBLE);
        
        mAlertLayout = view.findViewById(getResources().getIdentifier(
                "dornetor_facebook_auth_alert_layout", "id", getActivity().getPackageName()));
        mAlert = (TextView)view.findViewById(getResources().getIdentifier(
                "dornetor_facebook_auth_alert", "id", getActivity().getPackageName()));
        // Starts with only the progress visible; showAlert and showProgress switch between the two
        // states.
        mAlertLayout.setVisibility(View.GONE);
        
        return view;
    }
    
    /**
     * Replaces the progress with an error text; used for a missing Graph user and for server
     * failures.
     */
    private void showAlert(String alert) {
        mAlert.setText(alert);
        mAlertLayout.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }
    
    private void showProgress() {
        mAlertLayout.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    
    
    /*
     * --------------------------------------------------
     * Override Method ( Start )
     * --------------------------------------------------
     */

    @Override
    public void onResume() {
        super.onResume();
        // Set before forwarding to the helper, so a callback raised during the helper's resume
        // passes the isResumed check.
        isResumed = true;
        fbUiLifecycleHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        fbUiLifecycleHelper.onPause();
    }
 
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);      
        // Forwarding lets the session finish processing the login result before its state is
        // checked below.
        fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        //----------------------------------------------------- facebook 沒有登入
        Session session = Session.getActiveSession();          
        // A session still not open after the login screen means the player backed out, and a toast
        // reports it.
        if (!session.isOpened()) {
            Toast.makeText(getActivity(), "\u53D6\u6D88\u767B\u5165", Toast.LENGTH_LONG).show(); //---取消登入
        }    
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null checks cover these callbacks running before onCreateView has built the helper.
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onDestroy();
        }
    }
    
    /*
     * --------------------------------------------------
     * Override Method ( End )
     * --------------------------------------------------
     */    
    
    
    /*
     * --------------------------------------------------
     * SessionStatusCallback
     * --------------------------------------------------
     */

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(final Session session, SessionState state, Exception exception) {
            LogUtils.d(TAG, "Session 1, Opened: "+session.isOpened() + ", Closed: " + session.isClosed());
            if (!isResumed) {
                LogUtils.e(TAG, "Not Resumed");
                return;
            }
            if (!session.isOpened()) {
                LogUtils.e(TAG, "Not Opened");
                // A session that is not open (closed or failed) pops the back stack, returning to
                // the previous screen.
                getFragmentManager().popBackStack();
                return;
            }
            // make request to the /me API
            Request req = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        // callback after Graph API response with user
                        // object
                        @Override
                        public void onCompleted(GraphUser user, Response response) {    
                            if(session != null){
                                accessToken= session.getAccessToken();
                            }
                            // A null user shows error 501. A detached fragment (null activity) is
                            // skipped with no alert.
                            if (user != null && getActivity() != null) {
                                try { 
                                    // The profile is parsed from the Graph user's raw JSON; any
                                    // parse or start error is only logged and shows no alert.
                                    String meJson = user.getInnerJSONObject().toString();    
                                    FacebookProfileVO profileVo = FacebookProfileVO.fromJson(meJson);
                                    new FacebookLoginTask(getActivity(), profileVo).execute();
                                } catch (Exception e) {
                                    LogUtils.e(TAG,"", e);
                                }
                            }else{
                                showAlert("(501) 無法取得玩家資料, 請重新登入");
                            }                                                   
                        }
                    });
            // Pins the Graph request to API version v2.0.
            req.setVersion("v2.0");
            LogUtils.d(TAG,"version is: "+ req.getVersion());
            req.executeAsync();
        }
    }

  

    /*
     * --------------------------------------------------
     * facebook login task
     * --------------------------------------------------
     */
    private class FacebookLoginTask extends BaseApiAsyncTask {
        /**
         * Profile from the /me request. getParameters turns it into the request fields, and
         * mInternalId and mAdUrl hold the server's answer between onResponse and onSuccess.
         */
        private final FacebookProfileVO mProfileVo;
        private String mInternalId = null;
        private String mAdUrl = null;

        public FacebookLoginTask(Context context, FacebookProfileVO profileVo) {
            super(context);
            mProfileVo = profileVo;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected List<Pair<String, String>> getParameters() {
            String client = "pgmobile";
            // The same timestamp string goes into the signature and the "timestamp" field, so the
            // two always match.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String fbUserId = mProfileVo.getId();
            String email = mProfileVo.getEmail();
            String gender = toGender();
            String name = mProfileVo.getName();

            String key = "YOUR_SIG_KEY";
            // Every field except accessToken is signed, with the key passed through
            // ConvertUtils.doReverse; accessToken is sent unsigned.
            String sig = toSIG(client, fbUserId, email, gender,
                    name, timestamp, ConvertUtils.doReverse(key));

            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            result.add(Pair.create("client", "pgmobile"));
            result.add(Pair.create("timestamp", timestamp));
            result.add(Pair.create("fbUserId", fbUserId));
            result.add(Pair.create("email", email));
            result.add(Pair.create("gender", gender));
            result.add(Pair.create("name", name));
            result.add(Pair.create("accessToken", accessToken));
            result.add(Pair.create("sig", sig));
            return result;
        }
        
        private String toGender(){
            // Only "female", in any letter case, maps to F. Any other value, including null, maps
            // to M: "Female" gives F, while "male" or a missing gender give M.
            if ("female".equalsIgnoreCase(mProfileVo.getGender())){
                return "F";
            }else{
                return "M";
            }
        }
        @Override
        protected String getApiURL() {
            // The endpoint is the configured base API URL + "fbauth/" + GameConsts.GC + ".do".
            return SDKUtils.getApiURL(getContext()) + "fbauth/"+ GameConsts.GC+".do";
        }
        
        @Override
        protected void onResponse(String responseString) throws Exception {
            BaseAuthResultVO grVo = BaseAuthResultVO.fromJson(responseString);
            // On success the internal id and session key are saved for later calls; otherwise an
            // ApiException is thrown with the server's code and message, and nothing is stored.
            if (grVo.isSuccess()) {
                mInternalId = grVo.getInternalId();
                mAdUrl = grVo.getAdUrl();
                SDKUtils.saveInternalID(getContext(), mInternalId);  
                SDKUtils.saveAccessKey(getContext(), grVo.getSessionKey());
            } else {
                throw new ApiException(grVo.getCode(), grVo.getMessage());
            }
        }

        @Override
        protected void onSuccess() {
            // The event is recorded before the detach check, so it counts even when no screen
            // change follows.
            GameConsts.recordEvent("login_login_facebook");
            if (getActivity() == null) {
                return;
            }
            Fragment fragment = null;
            // TextUtils.isEmpty treats both null and "" as no ad, skipping AdFragment.
            if (TextUtils.isEmpty(mAdUrl) ) {
                Log.d(TAG,"facebook auth");
                if (!GameConsts.IS_SERVER_CONTROL_BY_OURSELF) {
                    fragment = null;
                    new PlayerTask(getActivity()).execute();
                } else {
                    fragment = new ServerListFragment();
                    ((DornetorSdkActivity)getActivity()).toFragment(fragment, false);
                }
            } else {
                Log.d(TAG,"adurl");
                fragment = new AdFragment();
                Bundle bundle = new Bundle();
                // AdFragment reads this argument both to load the page and to open it on tap.
                bundle.putString(AdFragment.EXTRA_URL, mAdUrl);
                fragment.setArguments(bundle);
                ((DornetorSdkActivity)getActivity()).toFragment(fragment, false);
            }
        }

        @Override
        protected void onFailure(ApiException e) {
            // Shown as "(code) text"; for example code 12 with text "x" displays "(12) x".
            showAlert("(" + e.getErrorCode() + ") " + e.getErrorText());
        }
    }
}
