/*
 * Sends a complaint about an offer to a caller-given URL through one shared controller instance.
 * The instance is created lazily, replaced when `recreate` is true, and dropped by `destroy()`.
 */
package sakh.com.reasons;

import java.util.HashMap;

import sakh.com.main.BaseController;

public class ReasonsPostController extends BaseController {

	private static ReasonsPostController mReasonsPostController;
	
	public static ReasonsPostController getInstance(boolean recreate) {
		if(mReasonsPostController == null || recreate) mReasonsPostController = new ReasonsPostController();
		return mReasonsPostController;
	}
	
	@Override
	public void destroy() {
		mReasonsPostController = null;
	}
	
	public void postReason(String url, String offerId, int reasonId, String text) {		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("offerId", offerId);
		// All three values are sent as strings, so the numeric reason id is converted here. The
		// map goes to the inherited `postRequestDirectUrl` with `ReasonPostResponse` as the
		// expected response type.
		parameters.put("reasonId", String.valueOf(reasonId));
		parameters.put("text", text);
		postRequestDirectUrl(url, parameters, ReasonPostResponse.class);
	}

}
