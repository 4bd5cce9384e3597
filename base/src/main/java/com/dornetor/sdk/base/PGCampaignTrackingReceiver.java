package com.dornetor.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dornetor.sdk.pgbase.utils.SDKUtils;

/**
 * Receiver for tracking the campaign of downloading the game from the Android Market<br>
 *
 */
public class PGCampaignTrackingReceiver extends BroadcastReceiver {
	private static final String TAG = PGCampaignTrackingReceiver.class.getSimpleName();
	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
	private static final String CAMPAIGN_KEY = "referrer";
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Only install-referrer broadcasts are handled; any other action is ignored.
		if (!INSTALL_ACTION.equals(intent.getAction())) {
			Log.v(TAG, "no action");
			return;
		}
		
		// Recorded before the referrer check, so it is logged even when no referrer arrives. Play
		// sends this before the game has run, so GameConsts is set up here from this context.
		new GameConsts(ctx);
		GameConsts.recordEvent("install_and_open");
		

		String campaign = intent.getStringExtra(CAMPAIGN_KEY);
		Log.v(TAG, "Referrer: "+campaign);

		// With no referrer extra, nothing is saved.
		if (campaign == null) {
			Log.v(TAG, "Return: "+campaign);
			return;
		}
		
		SDKUtils.saveReferer(ctx, campaign);
	}
}
