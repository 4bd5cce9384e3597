/*
 * Adds a floating overlay button to the window manager when the service is created and removes it
 * when the service is destroyed. The button is kept in a static field so that the static show,
 * hide and unread-mark methods can reach it from anywhere in the SDK. Those methods do nothing
 * while no service instance holds a button. Tapping the button clears the unread mark and opens a
 * CircleDialog as an overlay window. The dialog gets a context that adds FLAG_ACTIVITY_NEW_TASK to
 * every activity it starts.
 */
package com.dornetor.sdk.base.toolbar;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.widget.CircleDialog;
import com.dornetor.sdk.base.widget.LibraryInterface;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

/**
 * Keeps the floating tools button on screen, at DornetorSDK.widgetPosition pixels from the top
 * of the left edge (centred when it is negative). A tap opens the tools dialog; "!" on the button
 * marks unread news.
 */
public class DornetorWidgetService extends Service {

	/** The game's plug-in, handed in by the game; may stay null. */
	public static LibraryInterface lib;

	private static final String UNREAD_MARK = "!";

	/**
	 * Null before onCreate and after onDestroy; every static method checks for that and then does
	 * nothing.
	 */
	private static TextView sButton;

	private WindowManager mWindowManager;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so binding is refused by returning null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				overlayType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// A negative position centres the button vertically; otherwise it is a pixel offset from
		// the top, e.g. 120 places the button 120 px down the left edge.
		if (DornetorSDK.widgetPosition < 0) {
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else {
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.y = DornetorSDK.widgetPosition;
		}

		sButton = new TextView(this);
		// The icon is looked up by name at run time; if no drawable of that name exists the lookup
		// yields 0 and the button gets no background.
		sButton.setBackgroundResource(getResources().getIdentifier("dornetor_icon", "drawable", getPackageName()));
		sButton.setGravity(Gravity.CENTER);
		sButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sButton.setText("");
				// the dialog opens its pages from this service, outside any activity's task
				Context context = new ContextWrapper(DornetorWidgetService.this) {
					@Override
					public void startActivity(Intent intent) {
						super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				};
				CircleDialog dialog = new CircleDialog(context);
				// A service has no activity window for a dialog to attach to, so the dialog uses
				// the same overlay type as the button.
				dialog.getWindow().setType(overlayType());
				dialog.show();
			}
		});
		// Sets the unread mark at creation when SDKUtils.getIsShowWidget reports true, instead of
		// waiting for showWidgetNumber.
		if (SDKUtils.getIsShowWidget(this)) {
			sButton.setText(UNREAD_MARK);
		}
		mWindowManager.addView(sButton, params);
	}

	@SuppressWarnings("deprecation")
	private static int overlayType() {
		// API 26 and later reject TYPE_PHONE for app overlays, so TYPE_APPLICATION_OVERLAY is
		// chosen there.
		return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	@Override
	public void onDestroy() {
		// Clearing the field after removal turns the static methods into no-ops for the rest of
		// the process until a new onCreate.
		if (sButton != null) {
			mWindowManager.removeView(sButton);
			sButton = null;
		}
		super.onDestroy();
	}

	public static void showToolbar() {
		if (sButton != null) {
			sButton.setVisibility(View.VISIBLE);
		}
	}

	public static void hideToolbar() {
		if (sButton != null) {
			sButton.setVisibility(View.GONE);
		}
	}

	/** Marks unread news on the button. */
	public static void showWidgetNumber(Context context) {
		if (sButton != null) {
			sButton.setText(UNREAD_MARK);
		}
	}
}
