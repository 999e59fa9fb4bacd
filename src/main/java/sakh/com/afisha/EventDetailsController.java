package sakh.com.afisha;

import sakh.com.main.BaseController;

public class EventDetailsController extends BaseController {

    /**
     * For example, id "123" gives "/afisha/id/123".
     */
    protected static final String EVENT_DETAILS_URL = "/afisha/id/%s";
    private static EventDetailsController eventDetailsController;

    public static EventDetailsController getInstance(boolean forceNew) {
        if (eventDetailsController == null || forceNew) eventDetailsController = new EventDetailsController();
        return eventDetailsController;
    }

    public void getEventDetails(String id) {
        getRequest(String.format(EVENT_DETAILS_URL, id), EventDetailsResponse.class);
    }

    /**
     * Every place of the schedule gets the contacts whose name equals the place's name, or empty
     * contacts when none matches, so the schedule page can always read an address and phones.
     */
    @Override
    protected void onLoadDataSucceeded() {
        EventDetails details = (EventDetails) getResult();
        if (details == null || details.getSheldules() == null) return;
        for (EventSchedule schedule : details.getSheldules()) {
            for (EventPlace place : schedule.getPlaces()) {
                EventPlaceContacts contacts = new EventPlaceContacts();
                if (details.getPlacesContacts() != null) {
                    for (EventPlaceContacts c : details.getPlacesContacts()) {
                        if (c.getName() != null && c.getName().equals(place.getPlaceName())) {
                            contacts = c;
                            break;
                        }
                    }
                }
                place.setContacts(contacts);
            }
        }
    }

    @Override
    public void destroy() {
        eventDetailsController = null;
    }
}
