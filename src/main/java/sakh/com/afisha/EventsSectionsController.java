/*
 * Lazily keeps one shared controller that requests the events sections from the /afisha path and
 * has the reply parsed as EventsSectionsResponse.
 */
package sakh.com.afisha;

import sakh.com.main.BaseController;

public class EventsSectionsController extends BaseController {
    protected static final String EVENTS_URL = "/afisha";
    private static EventsSectionsController eventsSectionsController;

    public static EventsSectionsController getInstance(boolean forceNew) {
        // With forceNew the cached instance is replaced even when one exists; destroy clears it so
        // the next call builds a new one.
        if(eventsSectionsController == null || forceNew) eventsSectionsController = new EventsSectionsController();
        return eventsSectionsController;
    }

    public void getEventsSections() {
        getRequest(EVENTS_URL, EventsSectionsResponse.class);
    }

    @Override
    public void destroy() {
        eventsSectionsController = null;
    }

}
