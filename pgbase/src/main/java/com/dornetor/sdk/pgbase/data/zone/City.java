/*
 * Holds one city's title and code plus its areas in insertion order; the package-private
 * constructor means only this package creates cities, which are then filled through addArea.
 */
package com.dornetor.sdk.pgbase.data.zone;

import java.util.ArrayList;
import java.util.List;

public class City {
	private final String mTitle;
	private final String mCode;
	private final List<Area> mAreaList = new ArrayList<Area>();
	
	
	City(String title, String code) {
		mTitle = title;
		mCode = code;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getCode() {
		return mCode;
	}	
	
	public void addArea(Area area) {
		mAreaList.add(area);
	}
	
	public int getAreaCount() {
		return mAreaList.size();
	}
	
	public Area getArea(int idx) {
		return mAreaList.get(idx);
	}

	/**
	 * Linear scan that returns the first matching position, or -1 when no area matches.
	 */
	public int getAreaIndex(String code) {
		for (int i=0; i<mAreaList.size(); i++) {
			Area area = mAreaList.get(i);
			if (area.getCode().equals(code)) {				
				return i;
			}
		}
		return -1;
	}
}
