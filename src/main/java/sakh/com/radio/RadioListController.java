/*
 * Requests the radio list path through BaseController's getRequest, typed as RadioListResponse.
 */
package sakh.com.radio;

import sakh.com.main.BaseController;

public class RadioListController extends BaseController  {
	
	private static final String LIST_URL = "/radio/list";
	
	public void getList() {
		getRequest(LIST_URL, RadioListResponse.class);
	}
	
	@Override
	public void destroy() {
		
	}
}
