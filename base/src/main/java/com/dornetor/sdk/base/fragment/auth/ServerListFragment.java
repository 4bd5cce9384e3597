/*
 * Lets a signed-in player pick a game server and completes authentication for it. onCreateView
 * starts ServerListTask, which stores the parsed reply in mServerVo and fills the list through
 * ServerAdapter. A row click, or an MSG_LOGIN message to mHandler, starts PlayerTask for one
 * ServerVO. PlayerTask saves the server choice, fetches the player record, builds an Intent of
 * connection details and passes it to the hosting DornetorSdkActivity through myAuthFinish. The
 * three show methods keep exactly one of alert, progress bar and list visible at a time.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetor.sdk.base.Consts;
import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.gcm.GcmUpdateUserTask;
import com.dornetor.sdk.pgbase.data.BaseResultVO;
import com.dornetor.sdk.pgbase.data.ServerListResultVO;
import com.dornetor.sdk.pgbase.data.ServerVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = ServerListFragment.class.getSimpleName();

	/**
	 * Both patterns are filled in PlayerTask.onSuccess: the domain with the whole internal server
	 * code, the IP with that code modulo 3.
	 */
	private static final String SERVER_DOMAIN_PATTERN = "gamesv%s.server.example";
	private static final String SERVER_IP_PATTERN = "203.0.113.%s";

	private ListView mList;
	private View mProgress;
	private View mAlertLayout;
	private TextView mAlert;

	/**
	 * Set by ServerListTask.onResponse and read when MSG_LOGIN arrives, so the list must have
	 * loaded before that message is sent.
	 */
	private ServerListResultVO mServerVo;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage runs on that thread.
	 */
	private final Handler mHandler = new MyHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dornetor_auth_server_list, container, false);

		// All three content views start hidden; the list task's onPreExecute or showAlert reveals
		// the right one.
		mList = (ListView) view.findViewById(R.id.dornetor_auth_server_list);
		mList.setOnItemClickListener(this);
		mList.setVisibility(View.GONE);
		mProgress = view.findViewById(R.id.dornetor_auth_server_list_progressbar);
		mProgress.setVisibility(View.GONE);
		mAlertLayout = view.findViewById(R.id.dornetor_auth_server_list_alert_layout);
		mAlert = (TextView) view.findViewById(R.id.dornetor_auth_server_list_alert);
		mAlertLayout.setVisibility(View.GONE);

		String internalId = SDKUtils.getInternalID(getActivity());
		// A null or empty ID skips the request entirely, leaving only the alert visible.
		if (TextUtils.isEmpty(internalId)) {
			// Internal ID not found, nothing can be loaded without a player account
			LogUtils.e(TAG, "Internal ID not found");
			showAlert("(202) 無法取得玩家資訊, 請重開遊戲重新登入");
		} else {
			// The list task gets the application context, while PlayerTask later gets the activity
			// itself because its callbacks cast it to DornetorSdkActivity.
			new ServerListTask(getActivity().getApplicationContext()).execute();
		}

		return view;
	}

	public static final int MSG_LOGIN = 1;

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_LOGIN is handled; any other what value is ignored.
			int id = msg.what;
			if (id == MSG_LOGIN) {
				// log in to the last used server (row clicks go through onItemClick())
				ServerVO sVo = mServerVo.getLastLoginServer();
				new PlayerTask(getActivity(), sVo).execute();
			}
		}
	}

	private class ServerListTask extends BaseApiAsyncTask {
		public ServerListTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			String internalId = SDKUtils.getInternalID(getContext());
			String client = "pgmobile";
			String timestamp = String.valueOf(System.currentTimeMillis());
			// The list signature covers only client and timestamp with the key reversed by
			// ConvertUtils.doReverse; internalId is sent but not signed.
			String sig = toSIG(client, timestamp, ConvertUtils.doReverse("YOUR_SDK_PRIVATE_KEY"));

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("internalId", internalId));
			result.add(Pair.create("client", "pgmobile"));
			result.add(Pair.create("sig", sig));
			result.add(Pair.create("timestamp", timestamp));
			return result;
		}

		@Override
		protected String getApiURL() {
			// The endpoint is the base API URL, then "gsls/", the game code GameConsts.GC and
			// ".do".
			return SDKUtils.getApiURL(getContext()) + "gsls/" + GameConsts.GC + ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			LogUtils.e(TAG, "Response: %s", responseString);
			// On a non-success reply the thrown ApiException carries the server's code and
			// message, which onFailure shows as "(code) message".
			mServerVo = ServerListResultVO.fromJson(responseString);
			if (!mServerVo.isSuccess()) {
				throw new ApiException(mServerVo.getCode(), mServerVo.getMessage());
			}
		}

		@Override
		protected void onSuccess() {
			// The adapter receives mHandler along with the result, giving it a way to post
			// MSG_LOGIN back to this fragment.
			ServerAdapter adapter = new ServerAdapter(getContext(), mServerVo, mHandler);
			mList.setAdapter(adapter);
			showList();
		}

		@Override
		protected void onFailure(ApiException e) {
			showAlert("(" + e.getErrorCode() + ") " + e.getErrorText());
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the ServerVO rows of the ServerAdapter installed in
		// ServerListTask.onSuccess.
		ServerVO sVo = ((ServerAdapter) mList.getAdapter()).getItem(position);
		new PlayerTask(getActivity(), sVo).execute();
	}

	/**
	 * Parses the player-lookup reply: base result fields via fromJSON, then playerId and token,
	 * and, when GameConsts.IS_PLAYERID_CHANGE_TO_UID is set, uid, siteCode, gameCode and ck from a
	 * nested JSON object stored as a string under loginInfo.
	 */
	private static class EfunfunGameResultVO extends BaseResultVO {

		private static final long serialVersionUID = 1L;

		private String playerId;
		private String loginToken;
		private String userId;
		private String userID;
		private String siteCode;
		private String gameCode;
		private String ck;
		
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
		public void setUserId(String userId){
			this.userId=userId;
		}		
		public String getUserId(){
			return userId;
		}
			
		public static EfunfunGameResultVO fromJson(String jsonstr) {
			EfunfunGameResultVO vo = new EfunfunGameResultVO();
			// A JSONException, including one from a missing or malformed loginInfo string, is
			// printed and the partly filled object is returned, so callers must check isSuccess.
			try {
				JSONObject json = new JSONObject(jsonstr);
				vo.fromJSON(json);
				vo.playerId = json.optString("playerId");
				vo.loginToken = json.optString("token");
				if (GameConsts.IS_PLAYERID_CHANGE_TO_UID) {					
					vo.userId = (new JSONObject(json.optString("loginInfo"))).optString("uid");
					vo.siteCode = (new JSONObject(json.optString("loginInfo"))).optString("siteCode");
					vo.gameCode = (new JSONObject(json.optString("loginInfo"))).optString("gameCode");
					vo.ck = (new JSONObject(json.optString("loginInfo"))).optString("ck");
				}
				vo.fromJSON(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return vo;
		}
	}

	public class PlayerTask extends BaseApiAsyncTask {
		private String mPlayerId;
		private Context ctx;
		private final String mInternalServerId;
		private final String mGameServerId;
		private final String mServerName;
		private String userID;
		private String siteCode;
		private String gameCode;
		private String ck;
		private ProgressDialog progress;

		/**
		 * Choosing a server starts GcmUpdateUserTask and saves code, code2 and name at once,
		 * before the player request runs.
		 */
		public PlayerTask(Context context, ServerVO sVo) {
			super(context);
			ctx = context;
			new GcmUpdateUserTask(getContext()).execute();
			LogUtils.d(TAG, "svo:" + sVo);
			mInternalServerId = sVo.getCode();
			mGameServerId = sVo.getCode2();
			mServerName = sVo.getName();

			SDKUtils.saveServerCode(getContext(), mInternalServerId);
			SDKUtils.saveServerCode2(getContext(), mGameServerId);
			SDKUtils.saveServerName(getContext(), mServerName);
		}

		/**
		 * Rebuilds the task from the server code, code2 and name stored earlier through SDKUtils.
		 */
		public PlayerTask(Context context, String serverCode) {
			super(context);
			ctx = context;
			mInternalServerId = SDKUtils.getServerCode(context);
			mGameServerId = SDKUtils.getServerCode2(context);
			mServerName = SDKUtils.getServerName(context);
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog opened here is dismissed in both onSuccess and onFailure.
			progress = new ProgressDialog(ctx);
			progress.setTitle("Loading...");
			progress.show();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			String client = "pgmobile";
			String timestamp = String.valueOf(System.currentTimeMillis());
			String internalId = SDKUtils.getInternalID(getContext());
			String serverId = mInternalServerId;
			// This signature covers client, internalId, serverId and timestamp, in that order,
			// with the same reversed key as the list request.
			String sig = toSIG(client, internalId, serverId, timestamp, ConvertUtils.doReverse("YOUR_SDK_PRIVATE_KEY"));

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("client", "pgmobile"));
			result.add(Pair.create("timestamp", timestamp));
			result.add(Pair.create("internalId", internalId));
			result.add(Pair.create("serverId", serverId));
			result.add(Pair.create("sig", sig));
			return result;
		}

		@Override
		protected String getApiURL() {
			return SDKUtils.getApiURL(getContext()) + "qplayer/" + GameConsts.GC + ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			LogUtils.d(TAG, "Resp received");
			EfunfunGameResultVO grVO = EfunfunGameResultVO.fromJson(responseString);
			// On success the parsed player and login fields are copied into task fields for
			// onSuccess, and the player ID plus server code and name are persisted.
			if (grVO.isSuccess()) {
				LogUtils.e(TAG, "grVO.isSuccess()");
				mPlayerId = grVO.getPlayerId();
				userID = grVO.getUserId();
				siteCode = grVO.siteCode;
				gameCode = grVO.gameCode;
				ck = grVO.ck;
				SDKUtils.savePlayerID(getContext(), mPlayerId);
				SDKUtils.saveServerCode(getContext(), mInternalServerId);
				SDKUtils.saveServerName(getContext(), mServerName);
			} else {

				throw new ApiException(grVO.getCode(), grVO.getMessage());

			}
		}

		@Override
		protected void onSuccess() {
			progress.dismiss();
			LogUtils.e(TAG, "onSuccess");
			// The internal server code must be a decimal integer, or Integer.valueOf throws
			// NumberFormatException. For code "7", 7 % 3 gives 1 for the IP pattern, while the
			// domain pattern receives "7".
			int lastIPNumber = Integer.valueOf(mInternalServerId) % 3;
			String ip = String.format(SERVER_IP_PATTERN, lastIPNumber);
			String domain = String.format(SERVER_DOMAIN_PATTERN, mInternalServerId);
			// The extras carry code2 as ServerID, the derived domain and IP, the server name, and
			// the login fields parsed in onResponse.
			Intent i = new Intent();
			i.putExtra("ServerID", mGameServerId);
			i.putExtra("ServerDomain", domain);
			i.putExtra("ServerName", mServerName);
			i.putExtra("ServerIp", ip);
			i.putExtra("UserID", userID);
			i.putExtra("siteCode",siteCode);
			i.putExtra("gameCode",gameCode);
			i.putExtra("ck",ck);
			// ctx must be a DornetorSdkActivity, or the cast throws. In this class it always comes
			// from getActivity().
			if(ctx!=null){
				((DornetorSdkActivity)ctx).myAuthFinish(Consts.State.Success, i);
			}
		}

		@Override
		protected void onFailure(ApiException e) {
			progress.dismiss();
			// The toast uses the same "(code) message" format as the list alert; the activity is
			// then told of failure with no Intent.
			Toast.makeText(ctx, "(" + e.getErrorCode() + ") " + e.getErrorText(), Toast.LENGTH_LONG).show();
			if(ctx!=null){
				((DornetorSdkActivity)ctx).myAuthFinish(Consts.State.Failure, null);
			}
		}
	}

	/**
	 * showAlert, showProgress and showList each set all three views, so whichever runs last
	 * decides what is visible.
	 */
	private void showAlert(String alert) {
		mAlert.setText(alert);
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
}
