/*
 * Holds the list of `Reason` objects that Gson reads from the JSON key "response", and returns it
 * as the response content.
 */
package sakh.com.reasons;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class ReasonsResponse extends BaseResponse {

	@SerializedName("response")
	private ArrayList<Reason> mReasons;
	
	@Override
	public ArrayList<Reason> getContent() {
		return mReasons;
	}	

}
