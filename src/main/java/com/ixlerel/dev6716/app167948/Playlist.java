/*
 * Holds one playlist in memory and moves it between three forms. It can be built from a screen's
 * string-array resources through PlaylistExpander, held as a track list with a cursor, or stored
 * as a JSON file through PlaylistStore. The expander and the store keep volatile flags that
 * another thread can read, or set to cancel, while they work. The Playlist itself has no locking.
 * previous, next and shuffle change only the cursor and the order of the tracks; they never add or
 * remove a track.
 */
package com.ixlerel.dev6716.app167948;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a cursor, the current index (-1 when no track is current). The
 * screens and the audio service move the cursor with previous and next, which follow the repeat
 * mode. Shuffling reorders the tracks themselves, so playing on in order plays them shuffled.
 */
final class Playlist {

    enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    /**
     * Why the cursor moves on: MANUAL for the next button, COMPLETED when the audio service has
     * played a track to its end.
     */
    enum AdvanceReason {
        MANUAL,
        COMPLETED
    }

    enum PlaylistSource {
        AUTOMATIC
    }

    /**
     * For example "Audioplayer_1581484383_42d753fe51/playlist_0".
     */
    String id;
    /**
     * The display title.
     */
    String title;
    /**
     * The assets folder of the list's asset tracks: an asset is opened as "folder/uri". Lists
     * built by PlaylistExpander use their id, so each screen's assets are under
     * "assets/&lt;screen&gt;/playlist_N/".
     */
    String folder;
    /**
     * SEQUENTIAL and OFF stay in place when build finds a null mode in the expander.
     */
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * The last playback state the screen knows for this list; Stopped until the screen learns one.
     */
    AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
    String description;
    String author;
    String category;
    String imageUrl;

    /**
     * The list is private and never handed out. Reads go through getItem and getUri, and only
     * shuffle, build and fromJson change its contents.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track. setCurrentIndex and the JSON file may set any value, so
     * getCurrentItem checks the range and returns null outside it.
     */
    private int currentIndex = -1;

    /**
     * A list is expandable when it has a web track or a live stream: its content can change, so
     * it goes through the PlaylistManager, which builds it (EXPAND), saves it and loads it on the
     * next start, and the refresh action builds it again. A list of assets and files only is built
     * from the resource arrays at once.
     */
    static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayRes);
        String[] files = resources.getStringArray(filesArrayRes);
        // The loop runs over files and reads types at the same index, so types needs at least as
        // many entries as files. An empty files array is never expandable, and the first web track
        // found ends the loop with true.
        for (int i = 0; i < files.length; i++) {
            if (AudioItem.TrackType.fromCode(types[i]).isWeb()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Comparing lists needs no preparation, so this does nothing. The screens call it before they
     * compare their list with the service's.
     */
    static void sync() {
    }

    int size() {
        return this.items.size();
    }

    /**
     * Null for an index outside the list.
     */
    AudioItem getItem(int index) {
        // Index -1, the no-track value, also returns null.
        return isValidIndex(index) ? this.items.get(index) : null;
    }

    int getCurrentIndex() {
        return this.currentIndex;
    }

    void setCurrentIndex(int index) {
        // The index is not range-checked. -1 clears the cursor, and an index past the end makes
        // getCurrentItem return null.
        this.currentIndex = index;
    }

    AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    boolean isCurrentIndex(int index) {
        // The comparison is exact, so with no current track only -1 matches.
        return index == this.currentIndex;
    }

    /**
     * The same playlist: the same id. False for null.
     */
    boolean isSameAs(Playlist other) {
        // Two lists with null ids count as the same only when they are one object.
        return other != null && (other == this || this.id != null && this.id.equals(other.id));
    }

    /**
     * Equal content: the same id, the same tracks in the same order and the same current index.
     */
    boolean matches(Object other) {
        // Title, details and the two modes are left out of the comparison.
        if (!(other instanceof Playlist)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        // Checks run cheapest first: a different id or cursor returns false before any track is
        // compared.
        return isSameAs(playlist) && this.currentIndex == playlist.currentIndex && hasSameOrder(playlist);
    }

    /**
     * The same tracks (by uri) in the same order.
     */
    boolean hasSameOrder(Playlist other) {
        if (other == null || other.items.size() != this.items.size()) {
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            // The check is position by position, so the same tracks in another order return false.
            if (!AudioItem.areSame(this.items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The index of this very item object, or -1.
     */
    int indexOf(AudioItem item) {
        return this.items.indexOf(item);
    }

    /**
     * The index of the first track with this uri, or -1.
     */
    int indexOfUri(String uri) {
        for (int i = 0; i < this.items.size(); i++) {
            // The match is exact and case-sensitive, and the first copy wins: a uri at positions 2
            // and 5 gives 2.
            if (this.items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The uri of track index, which is also its key in the cache service; null outside the list.
     */
    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /**
     * Puts the tracks in a random order. The current track stays current and comes first, so
     * playing on from it plays every other track once.
     */
    void shuffle() {
        // The current item is taken before the shuffle, because afterwards currentIndex would
        // point at another track.
        AudioItem current = getCurrentItem();
        Collections.shuffle(this.items);
        if (current != null) {
            // The current item is found by its new position and moved to index 0. For example,
            // [A,B,C] with B current may shuffle to [C,B,A] and then becomes [B,C,A] with cursor
            // 0. With no current track, the order is random and the cursor stays -1.
            this.items.remove(this.items.indexOf(current));
            this.items.add(0, current);
            this.currentIndex = 0;
        }
    }

    /**
     * Moves the cursor back one track. From the first track it goes to the last in ALL_TRACKS
     * mode and stays otherwise; with no current track it goes to the first.
     */
    void previous() {
        // With 3 tracks the cursor goes 2 → 1 → 0. From 0 it goes to 2 in ALL_TRACKS mode and
        // stays at 0 otherwise.
        if (this.currentIndex > 0) {
            this.currentIndex--;
        } else if (this.currentIndex == 0) {
            if (this.repeatMode == RepeatMode.ALL_TRACKS) {
                this.currentIndex = this.items.size() - 1;
            }
        } else if (!this.items.isEmpty()) {
            // An empty list keeps the cursor at -1.
            this.currentIndex = 0;
        }
    }

    /**
     * Moves the cursor on and tells whether a track is left to play. A track COMPLETED in
     * ONE_TRACK mode stays current, so it plays again. After the last track the cursor goes back
     * to the first in ALL_TRACKS mode; otherwise it stays and false is returned, and playback
     * ends. With no current track the cursor goes to the first.
     */
    boolean next(AdvanceReason reason) {
        // Only a COMPLETED track repeats in ONE_TRACK mode. A MANUAL move advances as usual, so
        // the next button still leaves a repeating track.
        if (reason == AdvanceReason.COMPLETED && this.repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(this.currentIndex)) {
            return true;
        }
        // With 3 tracks the cursor goes -1 → 0 → 1 → 2. From 2 it returns to 0 in ALL_TRACKS mode;
        // otherwise it stays at 2 and false is returned.
        if (this.currentIndex + 1 < this.items.size()) {
            this.currentIndex++;
            return true;
        }
        // An empty list returns false in every mode.
        if (this.repeatMode == RepeatMode.ALL_TRACKS && !this.items.isEmpty()) {
            this.currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Builds playlists from the four track arrays of a screen: files (the uris), titles,
     * descriptions and types, all of the same length. A screen uses it directly for a list that
     * is not expandable (fromResources, then build). For an expandable list the screen builds a
     * list without tracks that names the id and hands it to its PlaylistManager, whose own
     * expander copies the id, title and details and adds the tracks (expand, then build) on the
     * manager's worker thread. cancel may come from another thread; expand then stops adding
     * tracks.
     */
    static class PlaylistExpander {

        /**
         * The id of the list to build; build copies it to Playlist.id.
         */
        String name;
        /**
         * The screen sets source, but build does not copy it to the list.
         */
        PlaylistSource source;
        ShuffleMode shuffleMode;
        RepeatMode repeatMode;
        /**
         * The activity class that owns the list.
         */
        String ownerClassName;
        String title;
        String description;
        String author;
        String category;
        String imageUrl;

        /**
         * Tracks are kept in the order expand adds them. build copies this list, so a later expand
         * does not change a Playlist already built, though the AudioItem objects themselves are
         * shared.
         */
        private final List<AudioItem> items = new ArrayList<AudioItem>();
        /**
         * The flags are volatile because cancel and the status getters may run on a different
         * thread from expand. pending becomes false at the first expand and is never set back.
         */
        private volatile boolean pending = true;
        private volatile boolean running;
        private volatile boolean cancelled;

        /**
         * For a screen, which sets name, source, modes and owner.
         */
        PlaylistExpander(Context context) {
        }

        /**
         * For a PlaylistManager, which expands the list with this id and title.
         */
        PlaylistExpander(String id, String title) {
            this.name = id;
            this.title = title;
        }

        /**
         * Adds the tracks of the four string-array resources.
         */
        PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            // The arrays come back in resource order, so entry i of each array describes the same
            // track.
            return expand(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        /**
         * Adds one track for each entry of files, with the title, description and type at the same
         * index. A cancel stops it between tracks.
         */
        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // No longer pending from this point. running stays true only for the length of the
            // loop.
            this.pending = false;
            this.running = true;
            try {
                // cancelled is checked before each track, so a cancel arriving while one track is
                // being built still lets that track be added. titles, descriptions and types need
                // at least files.length entries. A second call appends to the tracks already
                // added.
                for (int i = 0; i < files.length && !this.cancelled; i++) {
                    this.items.add(new AudioItem(files[i], titles[i], descriptions[i],
                            AudioItem.TrackType.fromCode(types[i])));
                }
            } finally {
                // finally clears running even if building a track throws.
                this.running = false;
            }
            return this;
        }

        /**
         * The list with the tracks added so far. Missing modes are SEQUENTIAL and OFF; a list
         * built in SHUFFLE mode comes out shuffled.
         */
        Playlist build() {
            // Each call makes a new Playlist whose cursor starts at -1.
            Playlist playlist = new Playlist();
            playlist.id = this.name;
            playlist.title = this.title;
            playlist.folder = this.name;
            playlist.description = this.description;
            playlist.author = this.author;
            playlist.category = this.category;
            playlist.imageUrl = this.imageUrl;
            if (this.shuffleMode != null) {
                playlist.shuffleMode = this.shuffleMode;
            }
            if (this.repeatMode != null) {
                playlist.repeatMode = this.repeatMode;
            }
            playlist.items.addAll(this.items);
            // The shuffle runs after the tracks are added. The cursor is still -1 here, so shuffle
            // only reorders the tracks.
            if (playlist.shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        /**
         * Only sets the flag. expand sees it before its next track, and build still works with the
         * tracks added so far.
         */
        void cancel() {
            this.cancelled = true;
        }

        boolean isCancelled() {
            return this.cancelled;
        }

        boolean isRunning() {
            return this.running;
        }

        /**
         * Created and not yet expanding.
         */
        boolean isPending() {
            return this.pending;
        }
    }

    /**
     * Reads or writes one playlist as a JSON file in the app's files directory, for a
     * PlaylistManager on its worker thread. The manager may set state to CANCELLED from the main
     * thread at any time; a later step then leaves it so. The file holds the list's id, title,
     * folder, details, modes and current index, and its tracks in their order:
     * <pre>
     * {"id": "...", "title": "...", "folder": "...", "description": "...", "author": "...",
     *  "category": "...", "imageUrl": "...", "shuffleMode": "SEQUENTIAL", "repeatMode": "OFF",
     *  "currentIndex": -1, "tracks": [{"uri": "...", "title": "...", "description": "...",
     *  "artist": "...", "album": "...", "year": "...", "shoutcast": "...", "type": "url"}]}
     * </pre>
     * A missing text is left out.
     */
    static class PlaylistStore {

        enum FileState {
            PENDING,
            RUNNING,
            DONE,
            FAILED,
            CANCELLED
        }

        /**
         * volatile because another thread may set CANCELLED while load or save runs. finish never
         * overwrites CANCELLED.
         */
        volatile FileState state = FileState.PENDING;
        /**
         * The last-modified time of the file that load read.
         */
        long timestamp;

        /**
         * Set by the save constructor or by a load that succeeds; null otherwise.
         */
        private Playlist playlist;

        /**
         * For load.
         */
        PlaylistStore() {
        }

        /**
         * For save.
         */
        PlaylistStore(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. A missing file throws FileNotFoundException and an unreadable one
         * another IOException. A file that is not a playlist fails without an exception
         * (isFailed). Nothing is read once cancelled.
         */
        void load(Context context, String fileName) throws IOException {
            // A store already cancelled returns quietly, leaving the state CANCELLED and
            // getPlaylist null.
            if (isCancelled()) {
                return;
            }
            this.state = FileState.RUNNING;
            String text;
            try {
                InputStream in = context.openFileInput(fileName);
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    // The whole file is read into memory before parsing, as UTF-8, the same
                    // charset that save writes.
                    text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A read failure marks the store FAILED and is rethrown, so the caller sees both
                // the exception and isFailed.
                finish(FileState.FAILED);
                throw e;
            }
            // The timestamp is taken after the read from the same file, and it stays set even if a
            // cancel follows.
            this.timestamp = context.getFileStreamPath(fileName).lastModified();
            // A cancel that arrives during the read discards the text, and no playlist is parsed.
            if (isCancelled()) {
                return;
            }
            try {
                this.playlist = fromJson(new JSONObject(text));
                finish(FileState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                finish(FileState.FAILED);
            }
        }

        /**
         * The list that load read, or null when it read none.
         */
        Playlist getPlaylist(Context context) {
            // context is not used. The result is null until a load succeeds; for a store built to
            // save, it is the list passed in.
            return this.playlist;
        }

        /**
         * Writes the list, replacing the file. A save cancelled before it starts writes nothing
         * and throws.
         */
        void save(Context context, String fileName) throws IOException {
            // Unlike load, a cancelled save throws, so the caller learns that nothing was written.
            if (isCancelled()) {
                throw new IOException("Saving " + fileName + " was cancelled");
            }
            this.state = FileState.RUNNING;
            try {
                // The JSON is built in full before the file is opened, so a JSONException leaves
                // the old file untouched.
                byte[] bytes = toJson(this.playlist).toString().getBytes(StandardCharsets.UTF_8);
                // MODE_PRIVATE replaces any earlier content of the file.
                OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } catch (JSONException e) {
                finish(FileState.FAILED);
                // Wrapped so that callers handle a single exception type.
                throw new IOException(e);
            } catch (IOException e) {
                finish(FileState.FAILED);
                throw e;
            }
            // DONE is set only after the stream is closed. A cancel during the write still leaves
            // CANCELLED, even though the file was written.
            finish(FileState.DONE);
        }

        boolean isFailed() {
            return this.state == FileState.FAILED;
        }

        boolean isCancelled() {
            return this.state == FileState.CANCELLED;
        }

        boolean isRunning() {
            return this.state == FileState.RUNNING;
        }

        boolean isPending() {
            return this.state == FileState.PENDING;
        }

        /**
         * Ends a step, unless it was cancelled meanwhile.
         */
        private void finish(FileState end) {
            // For example, CANCELLED with end DONE stays CANCELLED, while RUNNING with end FAILED
            // becomes FAILED.
            if (this.state != FileState.CANCELLED) {
                this.state = end;
            }
        }

        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value stores no key, which is how a missing text is left
            // out of the file.
            json.put("id", playlist.id);
            json.put("title", playlist.title);
            json.put("folder", playlist.folder);
            json.put("description", playlist.description);
            json.put("author", playlist.author);
            json.put("category", playlist.category);
            json.put("imageUrl", playlist.imageUrl);
            // Modes are stored by enum name and read back with valueOf, so renaming a constant
            // makes older files fail to load.
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("currentIndex", playlist.currentIndex);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject track = new JSONObject();
                track.put("uri", item.uri);
                track.put("title", item.title);
                track.put("description", item.description);
                track.put("artist", item.artist);
                track.put("album", item.album);
                track.put("year", item.year);
                track.put("shoutcast", item.shoutcast);
                // The type is stored by its code, which fromJson turns back into a type with
                // TrackType.fromCode.
                track.put("type", item.type.code);
                tracks.put(track);
            }
            json.put("tracks", tracks);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist playlist = new Playlist();
            // optString with a null fallback turns an absent key into null rather than "".
            playlist.id = json.optString("id", null);
            playlist.title = json.optString("title", null);
            playlist.folder = json.optString("folder", null);
            playlist.description = json.optString("description", null);
            playlist.author = json.optString("author", null);
            playlist.category = json.optString("category", null);
            playlist.imageUrl = json.optString("imageUrl", null);
            // getString, getInt and getJSONArray throw JSONException when their key is missing.
            // That makes shuffleMode, repeatMode, currentIndex, tracks and each track's uri and
            // type required.
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            // currentIndex is taken as stored, without being checked against the number of tracks.
            playlist.currentIndex = json.getInt("currentIndex");
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // Each track is rebuilt with the four-argument constructor, and then the tag
                // fields saved with it are restored.
                AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", null),
                        track.optString("description", null),
                        AudioItem.TrackType.fromCode(track.getString("type")));
                item.artist = track.optString("artist", null);
                item.album = track.optString("album", null);
                item.year = track.optString("year", null);
                item.shoutcast = track.optString("shoutcast", null);
                playlist.items.add(item);
            }
            return playlist;
        }
    }
}
