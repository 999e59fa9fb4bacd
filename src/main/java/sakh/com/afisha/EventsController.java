/*
 * Loads event partitions for a given type and stamps each event with the name of its partition.
 * One controller is cached per type in a static map, so getInstance with the same type returns the
 * same object until destroy removes it.
 */
package sakh.com.afisha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class EventsController extends BaseController {

    /**
     * Shared by all instances and keyed by the type string passed to getInstance.
     */
    private static HashMap<String, EventsController> mCachedControllers = new HashMap<>();

    protected final static String EVENTS_URL = "/afisha/%s";

    public void getEvents(String type) {
        // For the type "concerts" the path becomes "/afisha/concerts", and the response is parsed
        // as EventsResponse.
        String url = String.format(EVENTS_URL, type);
        getRequest(url, EventsResponse.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadDataSucceeded() {
        // The loaded result is treated as a list of partitions, and a null result is skipped.
        ArrayList<EventsPartition> result = (ArrayList<EventsPartition>) getResult();
        if (result != null) {
            for (EventsPartition section: result) {
                String sectionName = section.getName();
                ArrayList<EventItem> events = section.getEventsList();
                for (EventItem event: events) {
                    event.setSection(sectionName);
                }
            }
        }
    }

    public static EventsController getInstance(String type) {
        if (!mCachedControllers.containsKey(type)) {
            mCachedControllers.put(type, new EventsController());
        }
        return mCachedControllers.get(type);
    }

    @Override
    public void destroy() {
        // Finds this controller's key by identity. Breaking right after the remove stops the loop
        // from iterating a map that was just changed, which would otherwise throw
        // ConcurrentModificationException.
        for (Map.Entry<String, EventsController> entry: mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
