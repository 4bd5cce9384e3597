/*
 * Shows the host app's dornetor_logo layout as a splash screen, then closes itself after two
 * seconds with a fade. It takes its orientation from GameConsts, so it follows the resource flag
 * only after GameConsts has been constructed in this process.
 */
package com.dornetor.sdk.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DornetorLogoActivity extends Activity{
	private final Handler mHandler = new MyHandler();
	
	private static final int MSG_NEXT = 1;
	private static final int DELAY = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads a static flag that stays false, and so gives portrait, until GameConsts has been
		// constructed in this process.
		if(GameConsts.IS_SCREEN_ORIENTAION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onCreate(savedInstanceState);
		
		// The layout is resolved by name at runtime, so the host app must contain a layout called
		// dornetor_logo.
		setContentView(getResources().getIdentifier("dornetor_logo", "layout", getPackageName()));
		// Posts MSG_NEXT to MyHandler on this thread's looper; DELAY of 2000 ms keeps the logo
		// visible for two seconds.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NEXT), DELAY);
	}
	
	/**
	 * Non-static inner handler, so it can reach the enclosing activity to finish it.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_NEXT) {
				// Both animations are looked up by name in the "android" package, not in the host
				// app.
				DornetorLogoActivity.this.overridePendingTransition(
						DornetorLogoActivity.this.getResources().getIdentifier("fade_in", "anim", "android"),
						DornetorLogoActivity.this.getResources().getIdentifier("fade_out", "anim", "android"));
				//結束這個Activity
				DornetorLogoActivity.this.finish();
			}
		}
	}
}
