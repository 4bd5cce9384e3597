/*
 * Defines the hooks a plug-in library supplies to the widget. CircleDialog calls beforeOnclick and
 * afterOnclick around each tile's Action, using the instance held in DornetorWidgetService.lib.
 */
package com.dornetor.sdk.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

// 和外掛函式庫銜接的類別，可增加其他自訂的interface
public interface LibraryInterface {

	Dialog getDialog(Activity activity);
	boolean overrideOnclick(View v);
	boolean changeDialog();
	void dynamicExecute(Object[] args);
	
	/**
	 * 	* android widget 按鈕callback <br/>
	 */
	void buttonOnClick(View v, Context context);
	void beforeOnclick(View v, Context context);
	void afterOnclick(View v, Context context);
}
