/*
 * Builds a WebResultVO from a JSON string: the parsed object goes to the inherited fromJSON, then
 * key "orderNo" fills ordreNo, which optString leaves empty when the key is absent.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebResultVO extends BaseResultVO {
	
	private String ordreNo;

	public String getOrdreNo() {
		return ordreNo;
	}

	public void setOrdreNo(String ordreNo) {
		this.ordreNo = ordreNo;
	}	

	public static WebResultVO fromJson_2(String jsonStr) {
		WebResultVO vo = new WebResultVO();
		try {
			JSONObject json = new JSONObject(jsonStr);
			vo.fromJSON(json);
			vo.setOrdreNo(json.optString("orderNo"));
		} catch (JSONException e) {
			LogUtils.e("", "", e);
		}
		return vo;
	}	

	public static BaseResultVO fromJson(String s) {
		return fromJson_2(s);
	}
	
}
