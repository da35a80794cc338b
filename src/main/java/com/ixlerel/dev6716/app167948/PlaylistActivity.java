/*
 * Drives a screen's playlist and track info through its manager service and the activity's managed
 * dialogs. onCreate registers playlistReceiver and then sends LOAD; the receiver either asks for
 * an expansion or hands the manager's list to the adapter. Picking Track info stores the row in
 * gettingTrackInfo and shows dialog 3, whose onPrepareDialog starts a fetch task that matches the
 * item's type and keeps it in metadataTask. Results come back through the subclass's listeners or
 * onItemResult, which clear that state and, on the main thread, swap dialog 3 for dialog 2, filled
 * from streamInfo or getTrackInfo().
 */
package com.ixlerel.dev6716.app167948;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * The base of the short audio screens, which list their playlist and show the info of its tracks,
 * but play nothing. The screen's own PlaylistManager makes the list: the first start expands it
 * from the screen's four string arrays and saves it as "<screen>_playlist.json"; later starts load
 * that file. A row's context menu offers Track info: the progress dialog (3) fetches the server
 * status of a live stream, or the tags of an asset or file, through the screen's helpers, which
 * fill the screen's info fields and show the info dialog (2).
 */
abstract class PlaylistActivity extends AndromoActivity
        implements AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Prefix of the extras the manager reads. It is the same for every screen, while the action
     * names take the screen's own prefix from getManagerPrefix().
     */
    private static final String EXTRA = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";
    /**
     * The sections of the info dialog (heading, rule, text) for getTrackInfo()'s artist, album,
     * year, server status and description.
     */
    private static final int[][] SECTIONS = {
            {R.id.artist_heading, R.id.artist_line, R.id.artist_text},
            {R.id.album_heading, R.id.album_line, R.id.album_text},
            {R.id.year_heading, R.id.year_line, R.id.year_text},
            {R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
            {R.id.description_heading, R.id.description_line, R.id.description_text}};

    /**
     * Made when the activity is constructed, so it posts to the main thread; dialogs are only
     * removed or shown from runnables posted here or from the menu and dialog callbacks.
     */
    private final Handler handler = new Handler();
    private Playlist playlist;
    /** The item whose info the progress dialog fetches. */
    private AudioItem gettingTrackInfo;
    /**
     * Kept so that onDestroy and the progress dialog's cancel listener can cancel a running fetch;
     * cleanupTrackInfo sets it back to null.
     */
    private BlinkTask<?, ?> metadataTask;
    /** The info dialog's texts for a live stream, which it shows in place of getTrackInfo(). */
    private String[] streamInfo;
    /**
     * Inflated in onCreateDialog(2) and read only in onPrepareDialog(2), which Android calls after
     * the dialog is created, so it is set by then.
     */
    private View trackInfoView;
    private AudioListAdapter adapter;

    /**
     * Hears the three manager broadcasts registered in onCreate; PLAYLIST_LOADED and
     * PLAYLIST_EXPANDED both lead to the manager's list being shown.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions carry the per-screen prefix, so only the suffix is compared.
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                // No saved list, or one older than a day.
                expandPlaylist();
            } else if (getManagerPlaylist() != null) {
                // The field must be set before any asset fetch, because onPrepareDialog builds the
                // asset path from playlist.folder.
                playlist = getManagerPlaylist();
                adapter.setPlaylist(playlist);
            }
        }
    };

    /** The manager's current playlist. */
    abstract Playlist getManagerPlaylist();

    abstract void setManagerPlaylist(Playlist playlist);

    /** The live stream that failed with -1 or -3, which is not asked again. */
    abstract String getLastBadUrl();

    /** The screen's info fields: title, artist, album, year, server status and description. */
    abstract String[] getTrackInfo();

    /** The heading of the year section, for the screens whose fourth info field is another tag. */
    int getYearHeading() {
        return R.string.track_info_year;
    }

    /** The listener of a live stream's status. */
    abstract MetadataFetchTask.ResultListener newResultListener(AudioItem item);

    /** The listener of an asset's or file's tags. */
    abstract InfoListener newInfoListener(AudioItem item);

    /** Shows the item alone, when its asset cannot be opened. */
    abstract Runnable newItemInfoRunnable(AudioItem item);

    /** Closes the progress dialog with a toast, when it has nothing to fetch. */
    abstract Runnable newErrorRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made before the receiver is registered, so onReceive always has one to
        // fill.
        adapter = new AudioListAdapter(this, this, this, null, R.layout.audio_list_row);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        // For a screen class named X, the first action is
        // "com.ixlerel.dev6716.app167948.X.PlaylistManager.broadcast.PLAYLIST_LOADED".
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"}) {
            filter.addAction(getManagerPrefix() + "broadcast." + name);
        }
        // An intent matches only if each of its categories is in the filter, so this lets through
        // broadcasts that carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // 86400000 ms is 24 hours; the receiver is already registered, so the answer to this LOAD
        // cannot arrive before anyone is listening.
        startService(newManagerIntent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no late broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        cleanupTrackInfo();
        super.onDestroy();
    }

    /**
     * Built from the runtime subclass's simple name, so each screen gets its own action and
     * broadcast names.
     */
    private String getManagerPrefix() {
        return "com.ixlerel.dev6716.app167948." + getClass().getSimpleName() + ".PlaylistManager.";
    }

    /**
     * For a screen class X, the intent targets the class named X's full name plus
     * "_PlaylistManager" and asks for the file "X_playlist.json".
     */
    private Intent newManagerIntent(String action) {
        return new Intent(getManagerPrefix() + "action." + action)
                .setClassName(this, getClass().getName() + "_PlaylistManager")
                .putExtra(EXTRA + "FILENAME", getClass().getSimpleName() + "_playlist.json");
    }

    /**
     * Looks up "<screen>" plus the suffix among the array resources; getIdentifier returns 0 when
     * no such array exists.
     */
    private int getArrayId(String suffix) {
        return getResources().getIdentifier(getClass().getSimpleName() + suffix, "array", getPackageName());
    }

    /**
     * Hands the manager the list without tracks, then has it add the tracks of the arrays and
     * save the list.
     */
    private void expandPlaylist() {
        // The manager first gets an empty list named "<screen>/playlist", so the EXPAND request
        // below has a list to add tracks to.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.name = getClass().getSimpleName() + "/playlist";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.ownerClassName = getClass().getName();
        setManagerPlaylist(pe.build());
        // SAVE_AFTER_EXPANDING writes the list out, so that later starts take the LOAD path
        // instead of expanding again.
        startService(newManagerIntent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", getArrayId("_track_files"))
                .putExtra(EXTRA + "TITLES_RES_ID", getArrayId("_track_titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", getArrayId("_track_descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", getArrayId("_track_types"))
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    /**
     * Nothing plays on these screens.
     */
    @Override
    public void onItemClick(int position) {
    }

    /**
     * Only Track info works on these screens, so the adapter's play and download entries go.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Clearing drops whatever entries were added earlier, leaving only Track info.
        menu.clear();
        menu.setHeaderTitle(adapter.getItem(position).title);
        // Group 6 marks this entry, and the row position is used as the item id, so
        // onContextItemSelected can find the row again.
        menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Entries of other groups are left to the superclass.
        if (item.getGroupId() != 6) {
            return super.onContextItemSelected(item);
        }
        gettingTrackInfo = adapter.getItem(item.getItemId());
        // Showing dialog 3 makes onPrepareDialog start the fetch for the item stored just above.
        showDialog(3);
        return true;
    }

    /**
     * The fetch has ended: no task runs and no item waits.
     */
    void cleanupTrackInfo() {
        metadataTask = null;
        gettingTrackInfo = null;
    }

    /**
     * Shows a live stream's info: the song and the server's status, or the item alone for
     * ItemResult.empty().
     */
    void onItemResult(final AudioItem item, final ItemResult result) {
        // The state is cleared at once on the calling thread, while the dialog swap waits for the
        // main thread.
        cleanupTrackInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(3);
                String nl = System.getProperty("line.separator");
                String title = item.title;
                String status = "";
                // A reference comparison: only the very instance that empty() returns counts as
                // having no status.
                if (result != ItemResult.empty()) {
                    if (result.getSongTitle().length() > 0) {
                        title = item.title + nl + nl + result.getSongTitle();
                    }
                    // A status of 0 reads as offline and any other value as online.
                    status = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + nl + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                            + nl + getString(R.string.metadata_peak_listeners, result.peakListeners)
                            + nl + getString(R.string.metadata_max_listeners, result.maxListeners)
                            + nl + getString(R.string.metadata_bitrate, result.bitrate);
                }
                // Six slots in getTrackInfo()'s order; the empty artist, album and year slots hide
                // those sections, and the status goes in slot 4.
                streamInfo = new String[] {title, "", "", "", status, item.description};
                showDialog(2);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            // Inflated with no parent, because the AlertDialog supplies the container.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, null).create();
        } else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Backing out stops the task and clears the state.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A late result then opens no info dialog.
                    if (metadataTask != null) {
                        metadataTask.cancel(true);
                    }
                    cleanupTrackInfo();
                    // Removed instead of only dismissed, so the activity keeps no managed copy of
                    // it.
                    removeDialog(3);
                }
            });
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Dialog 2 shows the info, with a section for each detail that it has. Dialog 3 starts the
     * fetch of gettingTrackInfo's info; with no item it closes, as after a rotation.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // streamInfo is set only by onItemResult and reset on every preparation of dialog 3,
            // so a stream's texts never cover a later file's info.
            String[] texts = streamInfo != null ? streamInfo : getTrackInfo();
            ((TextView) trackInfoView.findViewById(R.id.year_heading)).setText(getYearHeading());
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(texts[0]);
            // Section i takes texts[i + 1]: for i = 0 the artist is texts[1], and for i = 3 the
            // server status is texts[4]; a null or empty text hides the heading, the rule and the
            // text.
            for (int i = 0; i < SECTIONS.length; i++) {
                String text = texts[i + 1];
                for (int viewId : SECTIONS[i]) {
                    trackInfoView.findViewById(viewId).setVisibility(
                            text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
                }
                ((TextView) trackInfoView.findViewById(SECTIONS[i][2])).setText(text);
            }
        } else if (id == 3) {
            AudioItem item = gettingTrackInfo;
            streamInfo = null;
            if (item == null) {
                handler.post(newErrorRunnable());
            } else if (item.type.isLiveStream()) {
                // A stream that failed before is shown from its own fields with no new request.
                if (item.uri.equals(getLastBadUrl())) {
                    onItemResult(item, ItemResult.empty());
                } else {
                    MetadataFetchTask task = new MetadataFetchTask(newResultListener(item));
                    // Stored before execute, so a cancel that comes at once still reaches the
                    // task.
                    metadataTask = task;
                    task.execute(item.uri);
                }
            } else if (item.isAsset()) {
                AssetMetadataTask task = new AssetMetadataTask(newInfoListener(item));
                try {
                    // Assets are kept in the folder of the list.
                    task.execute(getAssets().openFd(playlist.folder + "/" + item.uri));
                    metadataTask = task;
                } catch (IOException e) {
                    // Posted, not run here, so the dialog swap happens after onPrepareDialog
                    // returns.
                    handler.post(newItemInfoRunnable(item));
                }
            } else {
                FileMetadataTask task = new FileMetadataTask(newInfoListener(item));
                metadataTask = task;
                task.execute(item.uri);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * These screens have no controls to colour.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int fgColor) {
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return new ParentReachabilityChecker().isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getTitle().toString();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
}
