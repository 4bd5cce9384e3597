package com.dornetor.sdk.pgbase.data.zone;

public class Area {
	private final String mTitle;
	private final String mCode;

	Area(String title, String code) {
		mTitle = title;
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}
}
