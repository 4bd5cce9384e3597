/*
 * Checks which values DornetorSDK.init puts into GameConsts and that one recorded event reaches
 * all three trackers, then that login starts the logo activity and shows the login form.
 */
package com.dornetor.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dornetor.sdk.pgbase.utils.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupAndLoginTest extends SdkTestSupport {

    @Test
    public void initFillsGameConstsAndFeedsTheTrackers() {
        // setUpSdk has already run init, so these statics hold what init loaded; choosing the
        // server is off in this configuration.
        assertEquals("demo", GameConsts.GC);
        assertEquals("demo-game-key", GameConsts.KEY);
        assertEquals("123", GameConsts.FLURRY_KEY);
        assertFalse(GameConsts.IS_SERVER_CONTROL_BY_OURSELF);
        assertEquals("demo", SDKUtils.getGameCode(game));

        GameConsts.recordEvent("level_up");
        // Each tracker is observed through its own log tag, so these three checks show that
        // recordEvent reaches every tracker.
        assertTrue(logged("PubtraceAPI", "track level_up"));
        assertTrue(logged("EasyTracker", "level_up"));
        assertTrue(logged("FlurryAgent", "logEvent level_up"));
    }

    @Test
    public void loginOpensTheLoginScreen() throws Exception {
        DornetorSDK.login(game, listener);
        DornetorSdkActivity sdk = openSdkScreen().get();
        // The SDK screen starts DornetorLogoActivity as it opens.
        assertEquals(DornetorLogoActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(sdk).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(sdk.findViewById(R.id.dornetor_login_account));
        assertNotNull(sdk.findViewById(R.id.dornetor_login_password));
        assertEquals("登入", ((TextView) sdk.findViewById(R.id.dornetor_login_login)).getText().toString());
    }
}
