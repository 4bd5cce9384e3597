/*
 * Shows an ad page in a WebView and then moves the login flow on to its next step. onCreateView
 * loads the URL passed under EXTRA_URL and keeps a progress view up until onPageFinished swaps in
 * the WebView and schedules a delayed MSG_TO_NEXT message on mHandler. Tapping the root view opens
 * the same URL in an outside viewer. The close view or the delayed message both call
 * toNextFragment, which first removes any pending message so the next step is not triggered again.
 * The next step either starts PlayerTask and finishes the activity or switches to
 * ServerListFragment, chosen by GameConsts.IS_SERVER_CONTROL_BY_OURSELF.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.utils.LogUtils;

public class AdFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = AdFragment.class.getSimpleName();

    public static final String EXTRA_URL = "Url";

    private View mOpenViewButton;
    private View mCloseViewButton;
    private WebView mWebView;
    private View mProgress;

    /**
     * Holds the only timer for the automatic advance; toNextFragment removes its pending messages,
     * so closing early cancels the timeout.
     */
    private final Handler mHandler = new MyHandler();
    private static int MSG_TO_NEXT = 1;
    /**
     * Delay in milliseconds, counted from each finished page load: 5500 ms is 5.5 seconds.
     */
    private static final long TO_NEXT_DELAY = 5500;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Layouts and ids are looked up by name in the host app's package, so the app must ship
        // resources with exactly these names; getIdentifier returns 0 for a missing name.
        View mainView = inflater.inflate(
                getResources().getIdentifier(
                        "dornetor_ad", "layout",
                        getActivity().getPackageName()), container, false);

        // The root view doubles as the click target that opens the ad externally.
        mOpenViewButton = mainView.findViewById(getResources().getIdentifier(
                "dornetor_ad_root", "id",
                getActivity().getPackageName()));
        mOpenViewButton.setOnClickListener(this);

        mCloseViewButton = mainView.findViewById(getResources().getIdentifier(
                "dornetor_ad_close", "id",
                getActivity().getPackageName()));
        mCloseViewButton.setOnClickListener(this);

        mWebView = (WebView)mainView.findViewById(
                getResources().getIdentifier(
                        "dornetor_ad_webview", "id",
                        getActivity().getPackageName()));
        initWebView(mWebView);
        // The fragment needs arguments carrying EXTRA_URL, as FacebookAuthFragment supplies; the
        // same value is read again in onClick.
        mWebView.loadUrl(getArguments().getString(EXTRA_URL));
		mProgress = mainView.findViewById(getResources().getIdentifier(
				"dornetor_ad_progress_layout", "id",
				getActivity().getPackageName()));
		// Progress stays visible until the first onPageFinished callback calls showWebView.
		showProgress();

        return mainView;
    }

    private void showProgress(){
    	mProgress.setVisibility(View.VISIBLE);
    	// INVISIBLE rather than GONE keeps the WebView laid out while it loads behind the progress
    	// view.
    	mWebView.setVisibility(View.INVISIBLE);
    }

    private void showWebView(){
    	mProgress.setVisibility(View.INVISIBLE);
    	mWebView.setVisibility(View.VISIBLE);
    }

    private WebView initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView and true is returned, so
                // navigation stays in the ad view instead of leaving the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.d(TAG,"Page URL: %s", url);
                showWebView();
                // This runs for every page that finishes, including followed links, and each run
                // queues another message; for example, pages finishing 1 s apart queue two, the
                // first fires 5.5 s after the first page, and its removeMessages drops the second.
                mHandler.sendEmptyMessageDelayed(MSG_TO_NEXT, TO_NEXT_DELAY);
            }
        });

        // This call inits focus in touch mode. Star web page with clear focus
        // and first click will's hit webview, but just try to focus it.
        webView.requestFocus(View.FOCUS_DOWN);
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
                // Returning false lets the WebView still handle the touch; the listener only makes
                // sure focus is taken first.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result){
                // JavaScript alerts become native dialogs. Being non-cancelable, the only way out
                // is the OK button, so result.confirm() is always called and the page's alert()
                // returns. Returning true tells the WebView the dialog is handled here.
                new AlertDialog.Builder(getActivity())
                .setTitle("確認")
                .setMessage(message)
                .setPositiveButton(getResources().getIdentifier("ok", "string",
                        "android"),
                new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
                return true;
            };

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
                // OK confirms, while Cancel or the back key cancels, so the JsResult is resolved
                // on every exit path and the page's confirm() gets its answer.
                new AlertDialog.Builder(getActivity())
                .setTitle("確認")
                .setMessage(message)
                .setPositiveButton(getResources().getIdentifier("ok", "string", "android"),
                        new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }})
                        .setNegativeButton(getResources().getIdentifier("cancel", "string", "android"),
                new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create()
                .show();
                return true;
            };
        });

        return webView;
    }

    public void onClick(View v) {
        int id = v.getId();
        // The clicked id is compared with ids resolved by name at click time; the two checks are
        // independent if blocks.
        if (id == getResources().getIdentifier(
                "dornetor_ad_root", "id",
                getActivity().getPackageName())) {

            if (this.getActivity() == null) {
                return;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URL comes from the fragment arguments, not the WebView's current page, so the
            // original ad URL opens even after in-view navigation.
            String url = getArguments().getString(EXTRA_URL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        if (id == getResources().getIdentifier(
                "dornetor_ad_close", "id",
                getActivity().getPackageName())) {
            toNextFragment();
        }
    }

    private void toNextFragment() {
        // Cleared first so a close tap and a pending timeout cannot both advance the flow.
        mHandler.removeMessages(MSG_TO_NEXT);
        if (getActivity() == null) {
            return;
        }
        if (!GameConsts.IS_SERVER_CONTROL_BY_OURSELF) {
            // Without server selection the player task is started and the whole activity is
            // finished right away.
            new PlayerTask(getActivity()).execute();
            getActivity().finish();
        } else {
            Fragment fragment = new ServerListFragment();
            ((DornetorSdkActivity)getActivity()).toFragment(fragment);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_TO_NEXT is acted on; other message codes are ignored.
            if (msg.what == MSG_TO_NEXT) {
                toNextFragment();
            }
        }
    }
}
