/*
 * Gson model of a horoscope payload holding the "today" and "tomorrow" entry lists; each list
 * stays null when its key is absent.
 */
package sakh.com.horoscope;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Horoscope {
	@SerializedName("today")
	private ArrayList<HoroscopeItem> mToday = null;  
	
	@SerializedName("tomorrow")
	private ArrayList<HoroscopeItem> mTomorrow = null;
	
	public ArrayList<HoroscopeItem> getToday(){
		return mToday;
	}
	
	public ArrayList<HoroscopeItem> getTomorrow(){
		return mTomorrow;
	}
}
