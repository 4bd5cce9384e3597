/*
 * Presents the JSON array from the toolbar response as tiles. getCount and getItem index directly
 * into the array, and each item is wrapped in WidgetJSONObject, whose getters each read one field
 * and return -1 or null when it is missing. CircleDialog reads these getters when it fills pages
 * and runs a tile's Action.
 */
package com.dornetor.sdk.base.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornetor.sdk.base.widget.utils.IconUtil;
import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetAdapter extends BaseAdapter {

	private JSONArray mjArray;
	private Context mCtx;

	public WidgetAdapter(Context context, JSONArray jArray) {
		mCtx = context;
		mjArray = jArray;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {

		return null;
	}

	public int getCount() {

			return mjArray.length();
	}

	/**
	 * Returns null instead of throwing when the index is out of range or the element is not an
	 * object.
	 */
	public WidgetJSONObject getItem(int position) {

		WidgetJSONObject oneObject = null;

		try {
			oneObject = new WidgetJSONObject(mjArray.getJSONObject(position));

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException", e.toString());
		}

		return oneObject;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Extends JSONObject but keeps its own content empty, so every read goes to the wrapped mJObj.
	 */
	public class WidgetJSONObject extends JSONObject {

		private JSONObject mJObj;

		public WidgetJSONObject(JSONObject obj) {

			mJObj = obj;
			Log.d("", "obj" + mJObj.toString());
		}

		/**
		 * A missing or non-numeric action gives -1, which CircleDialog's Action treats like any
		 * unlisted value.
		 */
		public int getAction() {

			int value = -1;
			try {
				value = mJObj.getInt("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;

		}

		public String getDescription() {

			String content = null;
			try {
				content = mJObj.getString("description");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return content;

		}

		public String getUrl() {

			String content = null;
			try {
				content = mJObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return content;

		}
		public String getAppId(){
			String content = null;
			try {
				content = mJObj.getString("appId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return content;
		}

		/**
		 * Replaces the #size# placeholder with the display density from IconUtil, so one icon
		 * template serves every screen; a missing icon field returns null.
		 */
		public String getIcon() {

			String content = null;
			try {
				content = mJObj.getString("icon");

				String size = String.valueOf(IconUtil.getDisplayDensity(mCtx));
				LogUtils.d("WidgetAdapter", size);
				LogUtils.d("WidgetAdapter", content.replace("#size#", size));
				content = content.replace("#size#", size);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return content;

		}
	}
}
