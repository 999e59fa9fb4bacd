/*
 * Callbacks for the start, failure and success of a load, each given the controller involved.
 */
package sakh.com.main;

public interface DataLoadListener {
 void onStarted(BaseController controller);
 void onFailed(BaseController controller);
 void onSucceeded(BaseController controller);
}
