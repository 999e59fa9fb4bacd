/*
 * Gson target for the track.getInfo reply: the top-level "track" object becomes a
 * RadioLastfmTrack, which getContent returns.
 */
package sakh.com.radio.lastfm;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class RadioLastfmResponse extends BaseResponse {

    @SerializedName(value = "track")
    private RadioLastfmTrack track;

    @Override
    public RadioLastfmTrack getContent() {
        return track;
    }
}
