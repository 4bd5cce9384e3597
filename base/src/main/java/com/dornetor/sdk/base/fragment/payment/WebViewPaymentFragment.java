/*
 * Hosts a payment page in a WebView and turns what that page reports back into SDK results. When
 * the view is created, two background requests start: one stores the payment currency and rate
 * locally, and the other fetches the payment URL, which is then loaded into the WebView. After
 * each page load, the page's full HTML goes to a JavaScript bridge that looks for a JSON result
 * between "###" markers and shows a success or retry alert. The page can also call the bridge
 * directly to switch to the Google payment fragment or to finish the activity. The layout switches
 * between progress, web view and alert through three show methods.
 */
package com.dornetor.sdk.base.fragment.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetor.sdk.base.Consts;
import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.data.PaymentAccessResultVO;
import com.dornetor.sdk.pgbase.data.PaymentRateCurrencyVO;
import com.dornetor.sdk.pgbase.data.WebResultVO;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the alert button, whose tag decides between returning a
 * success result and reloading the payment page.
 */
public class WebViewPaymentFragment extends BasePaymentFragment implements
        View.OnClickListener {
    private static final String TAG = WebViewPaymentFragment.class
            .getSimpleName();

    /**
     * Set on the alert button by showAlert and matched in onClick to return the purchase as a
     * success.
     */
    private static final String BUTTON_TAG_SUCCESS = "Success";

    /**
     * Set on the alert button by showAlert and matched in onClick to reload mUrl for another
     * attempt.
     */
    private static final String BUTTON_TAG_FAILURE = "Failure";

    private WebView mWebView;

    /**
     * Static, so the URL stored by AccessPaymentURLTask.onResponse is shared by every instance of
     * this fragment; both onSuccess and the retry button load it.
     */
    private static String mUrl;

    private View mProgressLayout;
    private View mAlertLayout;
    private TextView mAlert;
    private Button mAlertButton;
    private ImageButton mCloseButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sizes the container to the display's full pixel width and height before inflating into
        // it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        container.setLayoutParams(layoutParams);

        // The layout is found by name at runtime through getIdentifier, so a resource with this
        // name must exist in the host app's package.
        View view = inflater.inflate(
                getResources().getIdentifier("dornetor_payment_new_webview",
                        "layout", getActivity().getPackageName()), container,
                false);

        //save currency rate in local
        PaymentRateTask paymentRateTask = new PaymentRateTask(getActivity());
        // Runs alongside the URL request; nothing in this fragment waits for it or reads its
        // result.
        paymentRateTask.execute();

        mWebView = (WebView) view.findViewById(getResources().getIdentifier(
                "dornetor_payment_new_webview", "id",
                getActivity().getPackageName()));

        // Initial setting on web view
        initWebView(mWebView);
        // Stays hidden until onPageFinished calls showWebView.
        mWebView.setVisibility(View.INVISIBLE);

        // to access payment urls
        AccessPaymentURLTask accessPaymentURLTask = new AccessPaymentURLTask(
                getActivity());
        // Started after mWebView is assigned, because this task's onSuccess loads mUrl into it.
        accessPaymentURLTask.execute();

        mProgressLayout = view.findViewById(getResources().getIdentifier(
                "dornetor_payment_new_webview_progress_layout", "id",
                getActivity().getPackageName()));
        mAlertLayout = view.findViewById(getResources().getIdentifier(
                "dornetor_payment_new_webview_alert_layout", "id",
                getActivity().getPackageName()));
        mAlert = (TextView) view.findViewById(getResources().getIdentifier(
                "dornetor_payment_new_webview_alert", "id",
                getActivity().getPackageName()));
        mAlertButton = (Button) view.findViewById(getResources().getIdentifier(
                "dornetor_payment_new_webview_btn", "id",
                getActivity().getPackageName()));
        mAlertButton.setOnClickListener(this);

        mAlertLayout.setVisibility(View.GONE);

        mCloseButton = (ImageButton) view.findViewById(getResources().getIdentifier("dornetor_payment_close_button", "id", getActivity().getPackageName()));
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DornetorSdkActivity) getActivity()).finish();
            }
        });
        // Hidden here, and nothing in this class makes it visible again.
        mCloseButton.setVisibility(View.GONE);

        // Called last because it touches mWebView, mProgressLayout and mAlertLayout, which must
        // all be found first.
        showProgress();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each show method sets all three views, so only one of web view, progress and alert is
     * visible at a time.
     */
    private void showProgress() {
        mWebView.setVisibility(View.INVISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mAlertLayout.setVisibility(View.GONE);
    }

    private void showWebView() {
        mWebView.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mAlertLayout.setVisibility(View.GONE);
    }

    /**
     * The tag stored on the button is what onClick reads to choose finishing or retrying.
     */
    private void showAlert(String alert, String buttonText, String tag) {
        mWebView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mAlertLayout.setVisibility(View.VISIBLE);
        mAlert.setText(alert);
        mAlertButton.setText(buttonText);
        mAlertButton.setTag(tag);
    }

    /**
     * initial payment web view
     */
    private WebView initWebView(WebView webView) {
        // JavaScript must be on for both the page's own calls to the bridge and the javascript:
        // URL injected in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Exposes the bridge to page scripts as the global object ANDROID.
        webView.addJavascriptInterface(new HtmlOutJavaScriptInterface(),
                "ANDROID");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself, inside this view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page load, passes the page's whole markup to processHTML; pages
                // without two "###" markers leave the view unchanged.
                view.loadUrl("javascript:ANDROID.processHTML("
                        + "document.documentElement.outerHTML" + ");");
                showWebView();
                mProgressLayout.setVisibility(View.INVISIBLE);
            }

        });
        webView.requestFocus(View.FOCUS_DOWN);
        // Refocuses the WebView when it is pressed or released; returning false leaves the touch
        // to the WebView's normal handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Replaces the default alert with a non-cancelable dialog; the page's script waits
                // until result.confirm() is called, and returning true tells the WebView the
                // dialog is handled here.
                new AlertDialog.Builder(getActivity()).setTitle("確認")
                        .setMessage(message)
                        .setPositiveButton(
                                getResources().getIdentifier("ok", "string",
                                        "android"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // Every way out of this dialog (positive, negative or cancel) resolves the
                // JsResult, so the page's script never stays blocked.
                new AlertDialog.Builder(getActivity()).setTitle("確認")
                        .setMessage(message)
                        .setPositiveButton(
                                getResources().getIdentifier("ok", "string",
                                        "android"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(
                                getResources().getIdentifier("cancel", "string",
                                        "android"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }
        });

        return webView;
    }

    @Override
    public void onClick(View v) {
        // A null or unrelated tag matches neither constant, so the click then does nothing.
        if (BUTTON_TAG_SUCCESS.equals(v.getTag())) {
            ((DornetorSdkActivity) getActivity()).myFinish(Consts.State.Success, getPurchaseInfo());
        } else if (BUTTON_TAG_FAILURE.equals(v.getTag())) {
            // Retry reloads the URL already fetched rather than requesting a new one.
            showProgress();
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * onResponse either stores the payment URL in mUrl or throws ApiException; onSuccess loads
     * that URL, and onFailure shows a toast and closes the activity.
     */
    private class AccessPaymentURLTask extends BaseApiAsyncTask {

        public AccessPaymentURLTask(Context context) {
            super(context);
        }

        @Override
        protected List<Pair<String, String>> getParameters() {
            String client = "pgmobile";
            String gameCode = SDKUtils.getGameCode(getContext());
            String gameServerCode2 = SDKUtils.getGsId(getContext());
            String internalId = SDKUtils.getInternalID(getContext());
            String extraInfo = SDKUtils.getExtraInfo(getContext());
            // toSIG receives the same five values that are sent below, in the same order, followed
            // by the reversed constant string.
            String sig = toSIG(
                    client,
                    gameCode,
                    gameServerCode2,
                    internalId,
                    extraInfo,
                    ConvertUtils
                            .doReverse("YOUR_SIG_SECRET"));

            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            result.add(Pair.create("client", "pgmobile"));
            result.add(Pair.create("gameCode", gameCode));
            result.add(Pair.create("gameServerCode2", gameServerCode2));
            result.add(Pair.create("internalId", internalId));
            result.add(Pair.create("extraInfo", extraInfo));
            result.add(Pair.create("sig", sig));
            return result;
        }

        @Override
        protected String getApiURL() {
            // Builds the base API URL + "ep/" + GameConsts.GC + ".do"; for a base of "B/" and a GC
            // of "x", the result is "B/ep/x.do".
            return new StringBuilder(String.valueOf(SDKUtils.getApiURL(getContext()))).append("ep/").append(GameConsts.GC).append(".do").toString();
        }

        @Override
        protected void onResponse(String responseString) throws Exception {
            PaymentAccessResultVO resultVo = PaymentAccessResultVO
                    .fromJson_2(responseString);
            if (resultVo.isSuccess()) {
                // Saved in the static field that onSuccess and the retry button read.
                mUrl = resultVo.getUrl();
            } else {
                throw new ApiException(resultVo.getCode(),
                        resultVo.getMessage());
            }
        }

        @Override
        protected void onSuccess() {
            mWebView.loadUrl(mUrl);
        }

        @Override
        protected void onFailure(ApiException e) {
            // Any failure shows a fixed message and ends the activity, so the payment screen never
            // stays open without a URL.
            Toast.makeText(getContext(), "儲值頁面開啟失敗", Toast.LENGTH_LONG)
                    .show();
            ((DornetorSdkActivity) WebViewPaymentFragment.this.getActivity()).finish();
        }
    }

    /**
     * Static nested class, so it keeps no reference to the fragment; with empty onSuccess and
     * onFailure, its only effect is the saved currency and rate.
     */
    public static class PaymentRateTask extends BaseApiAsyncTask {

        public PaymentRateTask(Context context) {
            super(context);
        }

        @Override
        protected List<Pair<String, String>> getParameters() {
            String client = "pgmobile";
            // The signature covers only the client value and the reversed constant string,
            // matching the two parameters sent.
            String sig = toSIG(
                    client,
                    ConvertUtils
                            .doReverse("YOUR_SIG_SECRET"));

            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            result.add(Pair.create("client", "pgmobile"));
            result.add(Pair.create("sig", sig));
            return result;
        }

        @Override
        protected String getApiURL() {
            // Uses the same URL pattern as the access task, with "cr/" in place of "ep/".
            return new StringBuilder(String.valueOf(SDKUtils.getApiURL(getContext()))).append("cr/").append(GameConsts.GC).append(".do").toString();
        }

        @Override
        protected void onResponse(String responseString) throws Exception {
            PaymentRateCurrencyVO resultVo = PaymentRateCurrencyVO
                    .fromJson_2(responseString);
            if (resultVo.isSuccess()) {

                // Currency and rate are stored through SDKUtils instead of being kept in this
                // task.
                SDKUtils.savePayCurrency(getContext(), resultVo.getCurrency());
                SDKUtils.savePayRate(getContext(), resultVo.getRate());

            } else {
                throw new ApiException(resultVo.getCode(),
                        resultVo.getMessage());
            }
        }

        @Override
        protected void onSuccess() {
        }

        @Override
        protected void onFailure(ApiException e) {
        }
    }

    /**
     * Receive Html returned from the payment web view
     */
    public class HtmlOutJavaScriptInterface {

        /**
         * Marks the start and end of the JSON result embedded in the page HTML.
         */
        private static final String HTML_TAG = "###";

        /**
         * Called on the WebView's JavaScript thread, so UI changes go through runOnUiThread. For
         * example, with "<b>###{"a":1}###</b>" the first marker is at 3, start becomes 6, the next
         * marker is found at 13, and substring(6, 13) gives {"a":1}.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            try {
                int start = html.indexOf(HTML_TAG);
                if (start == -1) {
                    return;
                }
                start += HTML_TAG.length();
                int end = html.indexOf(HTML_TAG, start);
                if (end == -1) {
                    return;
                }
                String jsonStr = html.substring(start, end);
                final WebResultVO vo = WebResultVO.fromJson_2(jsonStr);
                // The order number is stored before the success check, so a failed result also
                // updates it.
                getPurchaseInfo().setOrderNo(vo.getOrdreNo());
                if (vo.isSuccess()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(vo.getMessage(), "返回遊戲", BUTTON_TAG_SUCCESS);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(vo.getMessage(), "重新再試", BUTTON_TAG_FAILURE);
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void showLog(String log) {
            LogUtils.d(TAG, log);
        }

        /**
         * Fills the shared PurchaseInfo with the page's values and a fixed method code, then hands
         * it to GooglePaymentFragment as arguments. Integer.valueOf throws NumberFormatException
         * on non-numeric price text, and the fragment switch does not happen then.
         */
        @JavascriptInterface
        public void setPurchaseInfo(String itemCode, String phone,
                                    String gender, String price) {

            PurchaseInfo info = getPurchaseInfo();
            info.setPaymentMethodCode("google_play");
            info.setItemCode(itemCode);
            info.setPhone(phone);
            info.setGender(gender);
            info.setPrice(Integer.valueOf(price));
            Bundle args = makePurchaseBundle(info);

            GooglePaymentFragment fragment = new GooglePaymentFragment();
            fragment.setArguments(args);
            ((DornetorSdkActivity) getActivity()).toFragment(fragment);

        }

        /**
         * Closes the activity without reporting any purchase state.
         */
        @JavascriptInterface
        public void mWebViewfinish() {

            ((DornetorSdkActivity) getActivity()).finish();
        }

        /**
         * Overload taking the purchase details from the page; it always reports Success with the
         * given item code, order number and price.
         */
        @JavascriptInterface
        public void mWebViewfinish(String itemCode, String orderNo, int price) {

            Consts.State state = Consts.State.Success;
            PurchaseInfo info = getPurchaseInfo();
            info.setItemCode(itemCode);
            info.setOrderNo(orderNo);
            info.setPrice(price);

            ((DornetorSdkActivity) getActivity()).myFinish(state, info);

        }

    }
}
