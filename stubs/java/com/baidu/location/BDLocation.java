/*
 * Stand-in for the location SDK's result (not served by any registry): only the members that
 * LocationBDImp reads.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final String mProvince;
	private final String mCity;
	private final String mCityCode;
	private final String mDistrict;

	/**
	 * Values are fixed at construction here; the real class also has public setters and many more
	 * fields.
	 */
	BDLocation(int locType, String province, String city, String cityCode, String district) {
		mLocType = locType;
		mProvince = province;
		mCity = city;
		mCityCode = cityCode;
		mDistrict = district;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
