/*
 * Defines the one callback through which the SDK hands a login or purchase outcome back to the
 * game.
 */
package com.dornetor.sdk.base;

import android.content.Intent;

/**
 * The game's callback for login and purchase results. resultCode is one of DornetorSDK.RESULT_OK,
 * RESULT_CANCEL and RESULT_FAILURE; data carries the extras named in DornetorSDK, or is null.
 */
public interface DornetorListener {
	void onResponse(int resultCode, Intent data);
}
