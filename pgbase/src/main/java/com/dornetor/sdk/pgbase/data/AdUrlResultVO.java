/*
 * Parses an ad response into the base result fields plus a banner URL and a link. If the text
 * isn't valid JSON, the exception is logged and both fields stay null.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUrlResultVO extends BaseResultVO {
	private String bannerUrl;
	private String link;

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	
	public String getBannerUrl() {
		return bannerUrl;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public String getLink() {
		return link;
	}
	
	public static AdUrlResultVO fromJson(String jsonStr) {

		AdUrlResultVO vo = new AdUrlResultVO();
		try {
			JSONObject json = new JSONObject(jsonStr);
			vo.fromJSON(json);
			// The key is spelled "bannerURL", not like the field. optString gives an empty string,
			// not null, when a key is absent.
			vo.bannerUrl = json.optString("bannerURL");
			vo.link = json.optString("link");
		} catch (JSONException e) {
			LogUtils.e("", "", e);
		}
		return vo;
	}
}
