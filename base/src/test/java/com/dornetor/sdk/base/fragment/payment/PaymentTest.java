/*
 * Robolectric tests for the payment screen. Each test starts a purchase through DornetorSDK, opens
 * the SDK activity, waits until the payment WebView has loaded a URL and a pay rate has been
 * saved, and then drives the page through the object the fragment registered as the JavaScript
 * interface "ANDROID". Results reach the test through SdkTestSupport's resultCode and resultData,
 * or, for purchaseForEfun, through the activity's result. The Google Play tests flip static
 * IabHelper test switches, which the @After hook turns back off.
 */
package com.dornetor.sdk.base.fragment.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;

import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.SdkTestSupport;
import com.dornetor.sdk.pgbase.google.util.IabHelper;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends SdkTestSupport {
    /**
     * Kept so that the Google Play tests can cycle the activity through pause and resume.
     */
    private ActivityController<DornetorSdkActivity> controller;
    private DornetorSdkActivity sdk;
    private WebView web;

    @After
    public void unpaid() {
        // Both switches are static, so a paid or consume-failing state would otherwise carry into
        // the next test.
        IabHelper.setPaidForTest(false);
        IabHelper.setConsumeFailsForTest(false);
    }

    /**
     * Opens the SDK screen and waits for both the first page load and the saved pay rate, then
     * returns the interface object. Calling its methods stands in for the page's own JavaScript
     * calls.
     */
    private WebViewPaymentFragment.HtmlOutJavaScriptInterface openPaymentPage() throws Exception {
        controller = openSdkScreen();
        sdk = controller.get();
        web = (WebView) sdk.findViewById(R.id.dornetor_payment_new_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && SDKUtils.getPayRate(sdk) != null);
        return (WebViewPaymentFragment.HtmlOutJavaScriptInterface) shadowOf(web).getJavascriptInterface("ANDROID");
    }

    @Test
    public void webPaymentEndsWithTheResult() throws Exception {
        // The extra JSON must end up in the pay URL, which the test checks by looking for "hero"
        // next to gs=S1.
        JSONObject extra = new JSONObject().put("role", "hero");
        DornetorSDK.purchaseWithExtraInfo(game, "S1", extra, listener);
        WebViewPaymentFragment.HtmlOutJavaScriptInterface page = openPaymentPage();
        assertEquals("TWD", SDKUtils.getPayCurrency(sdk));
        assertEquals("2", SDKUtils.getPayRate(sdk));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/pay?") && url.contains("gs=S1") && url.contains("hero"));

        // The finish call carries item, order id and price back together with the saved currency.
        // The expected virtual amount of 300 is the price of 150 times the pay rate of "2", and
        // the activity must then finish.
        page.mWebViewfinish("gem100", "W1", 150);
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        assertEquals(150, resultData.getIntExtra(DornetorSDK.EXTRA_PRICE, 0));
        assertEquals("W1", resultData.getStringExtra(DornetorSDK.EXTRA_ORDER_ID));
        assertEquals("gem100", resultData.getStringExtra(DornetorSDK.EXTRA_ITEM_NAME));
        assertEquals("TWD", resultData.getStringExtra(DornetorSDK.EXTRA_CURRENCY));
        assertEquals(300, resultData.getIntExtra(DornetorSDK.EXTRA_VIRTUAL_AMOUNT, 0));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void efunPurchaseAnswersTheCallersRequestCode() throws Exception {
        // This purchase is started for a result with the caller's request code (77), and it
        // answers through setResult, since no listener is passed.
        DornetorSDK.purchaseForEfun(game, 77, "u1", "c1", "S2", "demo", "l1", "o1");
        assertEquals(77, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        WebViewPaymentFragment.HtmlOutJavaScriptInterface page = openPaymentPage();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("gs=S2"));
        page.mWebViewfinish("gem5", "W5", 5);
        assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
        assertEquals("W5", shadowOf(sdk).getResultIntent().getStringExtra(DornetorSDK.EXTRA_ORDER_ID));
    }

    @Test
    public void resultAlertButtonBothWays() throws Exception {
        DornetorSDK.purchase(game, "S1", listener);
        WebViewPaymentFragment.HtmlOutJavaScriptInterface page = openPaymentPage();
        String payUrl = shadowOf(web).getLastLoadedUrl();
        Button button = (Button) sdk.findViewById(R.id.dornetor_payment_new_webview_btn);
        // each page that has loaded, the result page among them, is read for its result
        shadowOf(web).getWebViewClient().onPageFinished(web, payUrl);
        assertEquals("javascript:ANDROID.processHTML(document.documentElement.outerHTML);", shadowOf(web).getLastLoadedUrl());

        // The result is JSON between ### markers. Code 0 is a failure: the button changes its
        // label and becomes a retry.
        page.processHTML("<div>###{\"code\":0,\"message\":\"付款失敗\",\"orderNo\":\"W7\"}###</div>");
        assertEquals("重新再試", button.getText().toString());
        // Something else is loaded first, so the next assertion proves that the button reloaded
        // payUrl.
        web.loadUrl("about:blank");
        button.performClick();
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, sdk.findViewById(R.id.dornetor_payment_new_webview_progress_layout).getVisibility());
        // A failed result, even after a retry, delivers nothing to the listener; resultCode is
        // still MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, resultCode);

        // Code 1 shows the alert layout, and the button then delivers RESULT_OK with that order
        // number.
        page.processHTML("<div>###{\"code\":1,\"message\":\"儲值成功\",\"orderNo\":\"W8\"}###</div>");
        assertEquals(View.VISIBLE, sdk.findViewById(R.id.dornetor_payment_new_webview_alert_layout).getVisibility());
        assertEquals("返回遊戲", button.getText().toString());
        button.performClick();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        assertEquals("W8", resultData.getStringExtra(DornetorSDK.EXTRA_ORDER_ID));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        DornetorSDK.purchase(game, "S1", listener);
        openPaymentPage();
        // back on the page's own question answers it as cancelled
        JsResult question = new JsResult(null);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "確定?", question);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(question).wasCancelled());

        // Back first asks for confirmation, and only the positive button finishes the activity.
        sdk.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("確認離開儲值頁面", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(sdk.isFinishing());
    }

    /**
     * setPurchaseInfo switches to the Google flow. The loop pops started-for-result intents until
     * it finds one for com.android.vending, skipping any others, and a one-element array holds the
     * match because the lambda can only capture effectively final locals.
     */
    private Intent startGooglePlay() throws Exception {
        DornetorSDK.purchase(game, "S1", listener);
        WebViewPaymentFragment.HtmlOutJavaScriptInterface page = openPaymentPage();
        page.setPurchaseInfo("gem100", "0900000000", "M", "100");
        Intent[] play = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(sdk).getNextStartedActivityForResult();
            if (started != null && "com.android.vending".equals(started.intent.getPackage())) {
                play[0] = started.intent;
            }
            return play[0] != null;
        });
        assertEquals("play-key-demo", SDKUtils.getGoogleInAppId(sdk));
        return play[0];
    }

    @Test
    public void googlePlayUnpaidGoesBackToThePage() throws Exception {
        Intent play = startGooglePlay();
        // A cancelled purchase, after a pause and resume, must leave only the web fragment and no
        // result.
        shadowOf(sdk).receiveResult(play, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(sdk.getSupportFragmentManager().findFragmentByTag(GooglePaymentFragment.class.getSimpleName()));
        assertNotNull(sdk.getSupportFragmentManager().findFragmentByTag(WebViewPaymentFragment.class.getSimpleName()));
        assertEquals(Integer.MIN_VALUE, resultCode);
    }

    @Test
    public void googlePlayPaidEndsWithSuccess() throws Exception {
        // With the paid switch on, the order id must start with "GP", and the virtual amount of
        // 200 is the price "100" times the pay rate of 2.
        IabHelper.setPaidForTest(true);
        Intent play = startGooglePlay();
        shadowOf(sdk).receiveResult(play, Activity.RESULT_OK, new Intent());
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        assertTrue(resultData.getStringExtra(DornetorSDK.EXTRA_ORDER_ID).startsWith("GP"));
        assertEquals("gem100", resultData.getStringExtra(DornetorSDK.EXTRA_ITEM_NAME));
        assertEquals(200, resultData.getIntExtra(DornetorSDK.EXTRA_VIRTUAL_AMOUNT, 0));
    }

    @Test
    public void googlePlayConsumeFailureIsReportedAndThePurchaseIsDeliveredNextTime() throws Exception {
        IabHelper.setPaidForTest(true);
        // A failed consume must report RESULT_FAILURE and log "gppde".
        IabHelper.setConsumeFailsForTest(true);
        Intent play = startGooglePlay();
        shadowOf(sdk).receiveResult(play, Activity.RESULT_OK, new Intent());
        awaitResult();
        assertEquals(DornetorSDK.RESULT_FAILURE, resultCode);
        assertTrue(logged("GooglePaymentFragment", "Message: gppde"));

        // the purchase is still owned: the next payment screen consumes it and reports it first
        IabHelper.setConsumeFailsForTest(false);
        // The log is cleared so that the second check sees only lines from the new screen, which
        // must report the still-owned purchase before anything else.
        ShadowLog.clear();
        startGooglePlay();
        assertTrue(logged("GooglePaymentFragment", "Message: gppde"));
    }
}
