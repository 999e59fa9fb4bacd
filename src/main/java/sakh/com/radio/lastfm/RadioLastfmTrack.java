/*
 * Gson model of the track object in a track.getInfo reply: the track name plus its album, whose
 * "image" array becomes a list of covers, each a URL with a size label. Keys missing from the JSON
 * leave the matching fields null.
 */
package sakh.com.radio.lastfm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RadioLastfmTrack {
    @SerializedName(value = "name")
    private String name;

    public String getName() {
        return name;
    }

    public Album getAlbum() {
        return album;
    }

    @SerializedName(value = "album")
    private Album album;

    public static class Album {
        @SerializedName(value = "mbid")
        private String mbid;

        @SerializedName(value = "artist")
        private String artist;

        @SerializedName(value = "image")
        private ArrayList<AlbumCover> covers;

        @SerializedName(value = "title")
        private String title;

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        public String getMbid() {
            return mbid;
        }

        public ArrayList<AlbumCover> getCovers() {
            return covers;
        }
    }

    public static class AlbumCover {
        /**
         * The URL sits under the key "#text" in each image entry, not under a key named url.
         */
        @SerializedName(value = "#text")
        private String url;

        @SerializedName(value = "size")
        private String size;

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }
    }
}
