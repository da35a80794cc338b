/*
 * Describes one playlist track and carries it between components as a Parcelable. TrackType maps
 * the codes used in resources to kinds and says whether a kind is web or live. The item's is*
 * methods build on TrackType to decide sharing, downloading and asset playback. Two items are
 * compared by uri alone, the same key that the cache map and the player use.
 */
package com.ixlerel.dev6716.app167948;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is where the track is read from, and what the cache service
 * keys its entries by: for an asset it is the path inside the playlist's folder (the screens open
 * "folder/uri" with getAssets().openFd), for a file an absolute path, and for a web track or a
 * live stream the URL.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of a track, written in a screen's track_types array as "asset", "file", "url" or
     * "live". Any other value is read as an asset.
     */
    enum TrackType {
        ASSET("asset"),
        FILE("file"),
        URL("url"),
        LIVE_STREAM("live");

        /**
         * The value used in the track_types arrays and in saved playlist files.
         */
        final String code;

        TrackType(String code) {
            this.code = code;
        }

        boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        /**
         * True for tracks read over the network: web tracks and live streams.
         */
        boolean isWeb() {
            return this == URL || this == LIVE_STREAM;
        }

        /**
         * Searches the four constants in order; null and unknown codes fall back to ASSET, so
         * "stream" gives ASSET.
         */
        static TrackType fromCode(String code) {
            for (TrackType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return ASSET;
        }
    }

    /**
     * Android rebuilds items from a Parcel through this field, which must be public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Stands for "no item"; its empty uri matches no track of a playlist.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    String uri;
    String title;
    String description;
    String artist;
    String album;
    String year;
    /**
     * A line about the stream (its station or server), used in the share text.
     */
    String shoutcast;
    TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    private AudioItem(Parcel in) {
        this.uri = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.year = in.readString();
        this.shoutcast = in.readString();
        // The type was written with name(), not with code, which is why valueOf is used here.
        this.type = TrackType.valueOf(in.readString());
    }

    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe isSameAs; two nulls are the same.
     */
    static boolean areSame(AudioItem a, AudioItem b) {
        // Example: areSame(null, null) is true through a == b. areSame(x, null) and areSame(null,
        // x) are both false.
        return a == b || a != null && a.isSameAs(b);
    }

    /**
     * The same track: the same uri.
     */
    boolean isSameAs(AudioItem other) {
        // Title and the other fields are ignored. An item with a null uri matches nothing, not
        // even itself.
        return other != null && this.uri != null && this.uri.equals(other.uri);
    }

    /**
     * The uri is a web address, so it can go into share text.
     */
    boolean isUrl() {
        return this.type.isWeb();
    }

    /**
     * A web track that is not live, so the cache service can download it.
     */
    boolean isDownloadable() {
        return this.type == TrackType.URL;
    }

    boolean isAsset() {
        return this.type == TrackType.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.uri);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.artist);
        out.writeString(this.album);
        out.writeString(this.year);
        out.writeString(this.shoutcast);
        // The enum name is written so the reading constructor can rebuild the type with valueOf.
        out.writeString(this.type.name());
    }
}
