/*
 * Gson model of one horoscope entry, a title and its text, each null when missing from the JSON.
 */
package sakh.com.horoscope;

import com.google.gson.annotations.SerializedName;

public class HoroscopeItem {
	@SerializedName("title")
	private String mTitle = null;
	
	@SerializedName("text")
	private String mText = null;

	public String getTitle(){
		return mTitle;
	}
	
	public String getText(){
		return mText;
	}
}
