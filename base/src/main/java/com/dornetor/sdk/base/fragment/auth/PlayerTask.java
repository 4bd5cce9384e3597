/*
 * Fetches the player record for the account that just authenticated and ends the SDK login flow.
 * The request carries the internal ID saved by the Google auth step and a fixed server ID.
 * onResponse stores the player ID, server code, server name and access key through SDKUtils.
 * onSuccess then reports success, with the player ID and login token, to the hosting
 * DornetorSdkActivity; onFailure reports failure instead. GameResultVO parses the response JSON
 * and can swap the player ID for a uid read from loginInfo.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dornetor.sdk.base.Consts;
import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.gcm.GcmUpdateUserTask;
import com.dornetor.sdk.pgbase.data.BaseResultVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerTask extends BaseApiAsyncTask {

	private String mPlayerId = null;
	private String uid = null;
	private String mLoginToken = null;
	private String mAdUrl = null;
	private final String mInternalServerId;
	private final String mGameServerId;
	private final String mServerName;
	private Context mctx;
	private ProgressDialog progress;

	/**
	 * Constructing the task starts a GcmUpdateUserTask at once, before execute is called; the
	 * server fields are all "1", so the server ID sent always matches the code and name saved.
	 */
	public PlayerTask(Context context) {
		super(context);
		mctx = context;
		//註冊gcm
		new GcmUpdateUserTask(context).execute();
		mInternalServerId = "1";
		mGameServerId = "1";
		mServerName = "1";

	}

	@Override
	protected void onPreExecute() {
		// The dialog is created here, so mctx must be a context that can show dialogs; onSuccess
		// and onFailure both dismiss it.
		progress = new ProgressDialog(mctx);
		progress.setTitle("Loading...");
		progress.show();
	}

	@Override
	protected List<Pair<String, String>> getParameters() {
		final String client = "pgmobile";
		final String timestamp = String.valueOf(System.currentTimeMillis());
		// Read from storage written by the auth task's onResponse, so this task must run after a
		// successful login response.
		final String internalId = SDKUtils.getInternalID(getContext());
		final String serverId = mInternalServerId;
		
		// Signed over client, internalId, serverId and timestamp in that order; the same timestamp
		// is also sent as a parameter.
		final String sig = toSIG(client, internalId, serverId, timestamp, ConvertUtils.doReverse("SIG_KEY_PLACEHOLDER"));

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(Pair.create("client", "pgmobile"));
		params.add(Pair.create("timestamp", timestamp));

		params.add(Pair.create("internalId", internalId));
		params.add(Pair.create("serverId", serverId));
		params.add(Pair.create("sig", sig));
		return params;
	}

	@Override
	protected String getApiURL() {
		return SDKUtils.getApiURL(getContext()) + "qplayer/" + GameConsts.GC + ".do";
	}

	@Override
	protected void onResponse(String responseString) throws Exception {
        GameResultVO grVO = GameResultVO.fromJson(responseString);

        // Only a successful result writes anything; the server code and name saved are the fixed
        // constructor values, not values from the response.
        if (grVO.isSuccess()) {
        	mPlayerId = grVO.getPlayerId();
        	uid = grVO.getUserId();
        	mLoginToken = grVO.getLoginToken();
 
        	SDKUtils.savePlayerID(getContext(), mPlayerId);
        	SDKUtils.saveServerCode(getContext(), mInternalServerId);
        	SDKUtils.saveServerName(getContext(), mServerName);
            SDKUtils.saveAccessKey(getContext(), grVO.getSessionKey());
        } else {
            throw new ApiException(grVO.getCode(), grVO.getMessage());
        }
	}

	@Override
	protected void onSuccess() {
		progress.dismiss();
		
		AppsFlyerLib.sendTrackingWithEvent(mctx, "login", "");

		// Player Id
		if (TextUtils.isEmpty(mAdUrl)) {
			Intent intent = new Intent();
			// When IS_PLAYERID_CHANGE_TO_UID is set, the uid taken from loginInfo is reported
			// under the PlayerID key instead of the player ID; the token goes under the key
			// LgoinToken exactly as written.
			if(GameConsts.IS_PLAYERID_CHANGE_TO_UID){
				intent.putExtra("PlayerID", uid);
			}else{
				intent.putExtra("PlayerID", mPlayerId);
			}
			intent.putExtra("LgoinToken", mLoginToken);
			// mctx is cast to DornetorSdkActivity, so the task must be built with that activity as
			// its context.
			if (mctx != null) {
				((DornetorSdkActivity) mctx).myAuthFinish(Consts.State.Success, intent);
			}
		}else{
			 // With an ad URL, AdFragment opens with it under the key Url instead of finishing the
			 // login.
			 Fragment fragment = new AdFragment();
			 Bundle args = new Bundle();
			 args.putString("Url", mAdUrl);
			 fragment.setArguments(args);
			 ((DornetorSdkActivity) mctx).toFragment(fragment, false);
		 }
	}

	@Override
	protected void onFailure(ApiException e) {
		progress.dismiss();
		// Shows the code and text together; e.g. code 12 with text Busy displays "(12) Busy".
		// Failure is then reported with no result intent.
		Toast.makeText(getContext(), "(" +e.getErrorCode() + ") "+e.getErrorText(), Toast.LENGTH_LONG).show();
		if (mctx != null)
			((DornetorSdkActivity) mctx).myAuthFinish(Consts.State.Failure, null);
	}

	/**
	 * Adds player fields to BaseResultVO. Only fromJson fills them, and its optString calls turn a
	 * missing key into an empty string rather than null.
	 */
	private static class GameResultVO extends BaseResultVO {

		private static final long serialVersionUID = 1L;

		private String playerId;
		private String loginToken;
		private String uid;
		private String sessionKey;
		private String adUrl;

		public String getSessionKey() {
			return sessionKey;
		}

		public void setSessionKey(String sessionKey) {
			this.sessionKey = sessionKey;
		}

		public String getPlayerId() {
			return playerId;
		}

		public void setPlayerId(String playerId) {
			this.playerId = playerId;
		}

		public String getLoginToken() {
			return loginToken;
		}

		public void setLoginToken(String loginToken) {
			this.loginToken = loginToken;
		}

		public void setUserId(String uid){
			this.uid = uid;
		}
		public String getUserId(){
			return this.uid;
		}
		public String getAdUrl() {
			return adUrl;
		}

		public void setAdUrl(String adUrl) {
			this.adUrl = adUrl;
		}

		public static GameResultVO fromJson(String jsonstr) {
			final GameResultVO vo = new GameResultVO();
			JSONObject json;
			
			try {
				json = new JSONObject(jsonstr);
				vo.fromJSON(json);
				
				// Response keys differ from field names: token fills loginToken and accessKey
				// fills sessionKey.
				vo.playerId = json.optString("playerId");
				vo.loginToken = json.optString("token");
					vo.sessionKey = json.optString("accessKey");
					vo.adUrl = json.optString("adUrl");
					/**
					 * 以loginInfo中的uid取代PlayerID
					 * **/
					if(GameConsts.IS_PLAYERID_CHANGE_TO_UID){
						// loginInfo is a JSON string that is parsed again on each attempt; uid is
						// tried first, then userID, then UID. If loginInfo is missing or not an
						// object, the last parse also throws and the outer catch ends parsing.
						try{
							//法一:
							vo.uid = new JSONObject(json.optString("loginInfo")).getString("uid");
						}catch(JSONException e){
							//法二:
							try{
								vo.uid = new JSONObject(json.optString("loginInfo")).getString("userID");
							}catch(JSONException e2){
								//法三:
								vo.uid = new JSONObject(json.optString("loginInfo")).optString("UID");
							}
						}
					}
					
				vo.fromJSON(json);
			} catch (JSONException e) {
				LogUtils.e("GameResultVO", "There's occur " + e);
				e.printStackTrace();
			}

			return vo;
		}
	}
}
