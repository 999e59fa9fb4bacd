/*
 * Gson model of the events response; its content array becomes the partition list that getContent
 * returns in place of BaseResponse's content.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class EventsResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<EventsPartition> mEventsPartitionList;

    @Override
    public ArrayList<EventsPartition> getContent() {
        return mEventsPartitionList;
    }
}
