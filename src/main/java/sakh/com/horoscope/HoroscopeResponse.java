/*
 * Gson response wrapper that maps the "content" field to a Horoscope and returns it from
 * getContent.
 */
package sakh.com.horoscope;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class HoroscopeResponse extends BaseResponse {
	
	@SerializedName("content")
	private Horoscope mHoroscope = null;

	@Override
	public Horoscope getContent() {
		return mHoroscope;
	}

}
