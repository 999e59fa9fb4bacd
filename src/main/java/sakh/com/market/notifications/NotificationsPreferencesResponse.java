/*
 * Maps the settings reply, whose "response" object holds an "inputs" array, to a list of
 * NotificationPreferencesItem. getContent never returns null: a missing object or array yields an
 * empty list.
 */
package sakh.com.market.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class NotificationsPreferencesResponse extends BaseResponse {

    @SerializedName("response")
    private Inputs mInputs;

    @Override
    public ArrayList<NotificationPreferencesItem> getContent() {
        if (mInputs != null) {
            return mInputs.getItems();
        } else {
            return new Inputs().getItems();
        }
    }

    private static class Inputs {

        @SerializedName("inputs")
        private ArrayList<NotificationPreferencesItem> mItems;

        public ArrayList<NotificationPreferencesItem> getItems() {
            // The list is created lazily on first access, so repeated calls on the same Inputs
            // return the same instance.
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            return mItems;
        }
    }
}
