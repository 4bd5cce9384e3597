/*
 * Loads the SDK's per-game settings (game code, key, orientation and behaviour flags, and
 * analytics and ad ids) from app resources into static fields. It also starts three analytics back
 * ends: Pubtrace, Google Analytics EasyTracker and Flurry. Each recordEvent call forwards one
 * event to all three back ends. Constructing it again reloads every field and reruns initTracking.
 */
package com.dornetor.sdk.base;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.netpub.pubtracesdk.PubtraceAPI;
import com.dornetor.sdk.pgbase.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds configuration and tracker handles as statics. DornetorSDK.init and
 * PGCampaignTrackingReceiver construct it before recordEvent is used.
 */
public class GameConsts {
	/**
	 * Game code from R.string.dornetor_gameCode; DornetorSDK.init saves it through SDKUtils.
	 */
	public static String GC;
	public static String KEY;
	public static boolean IS_SCREEN_ORIENTAION_LANDSCAPE;
	public static boolean IS_PLAYERID_CHANGE_TO_UID;
	public static boolean IS_SERVER_CONTROL_BY_OURSELF;
	public static String FLURRY_KEY;
	private static String PUBTRACE_TOKEN;
	public static String APPSFLYER_UID;
	public static String CB_APP_ID;
	public static String CB_APP_KEY;
	private static String MAT_CONVERSION_KEY;
	private static String MAT_ADVERTISE_ID;
	private static String AD_ID;
	
	public static final String EVENT_LOGIN = "login_";
	public static final String EVENT_WIDGET = "widget_";
	
	public static EasyTracker easyTracker;
	private static PubtraceAPI mPubtraceApi;
	
	/**
	 * The instance is thrown away and only the static fields matter: it sets mPubtraceApi and
	 * easyTracker, which recordEvent uses.
	 */
	GameConsts(Context ctx) {
		GC = ctx.getResources().getString(R.string.dornetor_gameCode);
		KEY = ctx.getResources().getString(R.string.dornetor_key);
		IS_SCREEN_ORIENTAION_LANDSCAPE = ctx.getResources().getBoolean(R.bool.dornetor_is_orientation_landcape);
		IS_PLAYERID_CHANGE_TO_UID = ctx.getResources().getBoolean(R.bool.dornetor_is_playerid_change_to_uid);
		IS_SERVER_CONTROL_BY_OURSELF = ctx.getResources().getBoolean(R.bool.dornetor_is_server_contorl_by_ourself);
		FLURRY_KEY = ctx.getResources().getString(R.string.dornetor_flurry_key);
		// Passed to PubtraceAPI.getIntance in initTracking, so it has to be set before that call.
		PUBTRACE_TOKEN= ctx.getResources().getString(R.string.dornetor_pubtrace_token);
		APPSFLYER_UID = ctx.getResources().getString(R.string.dornetor_appsflyer_uid);
		
		//若沒有輸入FLURRY_KEY 以下預設值讓程式運作
		if(FLURRY_KEY == null || FLURRY_KEY.isEmpty()){
			FLURRY_KEY = "123";
		}
		
		CB_APP_ID = ctx.getResources().getString(R.string.dornetor_chartboost_app_id);
		CB_APP_KEY = ctx.getResources().getString(R.string.dornetor_chartboost_app_key);
		
		MAT_ADVERTISE_ID = ctx.getResources().getString(R.string.dornetor_mat_id);
		MAT_CONVERSION_KEY = ctx.getResources().getString(R.string.dornetor_mat_key);
		AD_ID = ctx.getResources().getString(R.string.dornetor_ad_id);
		
		initTracking(ctx);
	}
	

	/**
	 * Throws a NullPointerException if no GameConsts has been constructed yet, because
	 * mPubtraceApi is still null. Google Analytics gets the event name as both category and
	 * action, with an empty label and no value.
	 */
	public static void recordEvent(String event) {
    	LogUtils.d(event, event);
    	
    	mPubtraceApi.track(event);
    	 
    	easyTracker.send(MapBuilder.createEvent(
                event,     // Event category (required)
                event,  // Event action (required)
                "",   // Event label
                null)            // Event value
            .build());
    	
    	//Flurry
    	FlurryAgent.logEvent(event);
    }
    
    /**
     * One property goes three ways: as a one-entry JSON object to Pubtrace, as action and label to
     * Google Analytics, and as a one-entry map to Flurry. Example: ("widget_open", "pos", "2")
     * gives GA category "widget_open", action "pos" and label "2".
     */
    public static void recordEvent(String event, String propertyName, String propertyValue) {
    	LogUtils.d(event, event+" with "+propertyName);
    	
    	JSONObject obj = new JSONObject();
    	try {
			// org.json rejects a null name with a JSONException; the error is printed and an empty
			// object is still tracked.
			obj.put(propertyName,  propertyValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	mPubtraceApi.track(event, obj);
    	
    	easyTracker.send(MapBuilder.createEvent(
                event,     // Event category (required)
                propertyName,  // Event action (required)
                propertyValue,   // Event label
                null)            // Event value
            .build());
    	
    	//Flurry
    	Map<String, String> eventPropertyMap = new HashMap<String, String>();
    	eventPropertyMap.put(propertyName, propertyValue);
    	FlurryAgent.logEvent(event, eventPropertyMap);
    }
	
	/**
	 * An instance method that writes only static handles: Pubtrace with PUBTRACE_TOKEN, then
	 * EasyTracker, then Flurry with FLURRY_KEY. Both values must already be loaded, which the
	 * constructor does before calling it.
	 */
	private void initTracking(Context ctx) {
	//Pubtrace	
    	mPubtraceApi = PubtraceAPI.getIntance(ctx, PUBTRACE_TOKEN);

    //Googale Analytics
    	easyTracker = EasyTracker.getInstance(ctx);
    
    //Flurry	
    	FlurryAgent.init(ctx, FLURRY_KEY);
	}
}
