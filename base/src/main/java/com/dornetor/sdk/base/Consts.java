package com.dornetor.sdk.base;

public class Consts {
	public static enum State {
		Success,
		Failure,
		Cancel;
		
		
		/**
		 * Indexed by ordinal(), so its order must match the constants above: Success, Failure,
		 * Cancel. Adding a constant without extending this array makes getValue() throw
		 * ArrayIndexOutOfBoundsException.
		 */
		private final int[] values = {DornetorSDK.RESULT_OK, 
				DornetorSDK.RESULT_FAILURE, DornetorSDK.RESULT_CANCEL};
		
		private State() {
		}
		
		/**
		 * Success gives -1, Failure gives -2 and Cancel gives 0, as defined in DornetorSDK.
		 */
		public int getValue() {
			return values[this.ordinal()];
		}
	}
	
	/**
	 * Codes are grouped by hundreds: 1xx Google, 2xx server list, 3xx login, 4xx signup, 5xx
	 * Facebook, 6xx app id.
	 */
	public static final int EC_GOOGLE_TOKEN_ERROR = 100; //Google accessToken取得失敗
	public static final int EC_GOOGLE_TOKEN_EMPTY = 101; //Google accessToken 取得為空字串
	public static final int EC_GOOGLE_PROFILE_401 = 102; //Google accessToken取得使用者資訊(GoogleProfile) 執行錯誤
	public static final int EC_GOOGLE_PROFILE_UNKNOWN = 103; //Google accessToken取得使用者資訊(GoogleProfile)失敗(未知)
	public static final int EC_GOOGLE_PROFILE_ERROR = 104;  //Google accessToken取得使用者資訊(GoogleProfile) 失敗
	public static final int EC_GOOGLE_PROFILE_EMPTY = 105;  //Google accessToken取得使用者資訊(GoogleProfile) 取得為空
	public static final int EC_GOOGLE_LOGIN = 106; //Gogle Login 失敗
	public static final int EC_GOOGLE_RECOVER_EMPTY = 107;  //Google accessToken 遺失 讓使用者重新選帳號
	public static final int EC_GOOGLE_RECOVER_CANCEL = 108;  //Google accessToken 遺失 讓使用者重新選帳號 使用者選Cancel
	public static final int EC_GOOGLE_RECOVER_UNKNOWN = 109;  //Google accessToken 遺失 讓使用者重新選帳號 未知失敗
	
	public static final int EC_SERVER_LIST = 200;
	public static final int EC_SERVER_LIST_PLAYERID = 201;
	public static final int EC_SERVER_LIST_INTERNALID = 202;
	
	public static final int EC_DORNETOR_LOGIN = 300; //DorneTor Login 失敗
	public static final int EC_DORNETOR_LOGIN_NOT_MATCH = 301;  //DorneTor Login 使用者沒有綁定
	
	public static final int EC_DORNETOR_SIGNUP = 400; //DorneTor Sinup 系統錯誤
	public static final int EC_DORNETOR_SIGNUP_FORMAT = 401; //DorneTor Sinup 帳號密碼格式錯誤
	public static final int EC_DORNETOR_SIGNUP_EXIST = 402; //DorneTor Sinup 帳號已存在
	
	public static final int EC_FACEBOOK_LOGIN = 500; //Facebook login 失敗
	public static final int EC_FACEBOOK_ME = 501; //Facebook Profile 取得失敗
	
	public static final int EC_FACEBOOK_APP_ID = 600; //於google store 上架時test version 使用不發布的 fb app id 會造成登入步驟中出現error
	
	public static final String ALERT = "測試 SDK 無法測試此付費項目";
}
