/*
 * Splits an "artist - track" stream title into its two parts; a null title gives an empty string.
 */
package sakh.com.radio.lastfm;

public class RadioLastfmUtils {


    //artist - track
    public static String getArtistFromTitle(String title) {
        String artist = "";
        if (title == null) {
            return artist;
        }

        // Removes everything from the first " - " to the end, so "A - B - C" gives "A"; a title
        // without " - " comes back whole.
        artist = title.replaceFirst(" - .+", "");
        return artist;
    }

    public static String getTrackFromTitle(String title) {
        String track = "";
        if (title == null) {
            return track;
        }

        // The greedy .+ stretches to the last " - ", so "A - B - C" gives "C".
        track = title.replaceFirst(".+ - ", "");
        return track;
    }
}
