/*
 * Shows a Playlist in a RecyclerView, one row per track, and sends taps and context menu requests
 * back to the screen. Rows read the playlist only when they are bound, so after a list change or a
 * new current index the screen has to refresh the adapter for the activated row to follow. The row
 * holder builds the context menu from the track's type, whether its row is current, and its entry
 * in the cache map registered as "audio_cache.dat".
 */
package com.ixlerel.dev6716.app167948;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a screen's playlist, made from the screen's row layout: each shows its track's
 * title and description, and the current track's row is activated. A tap calls
 * ItemClickListener.onItemClick with the row's position. A long press opens the row's context
 * menu: the adapter adds the play and download entries, then the screen adds its own through
 * ContextMenuListener. Every entry's group id names the action and its item id is the position.
 */
class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {

    interface ItemClickListener {
        void onItemClick(int position);
    }

    interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    /**
     * rowLayoutRes is the screen's audio_list_row layout, with the ids row_title and
     * row_description.
     */
    AudioListAdapter(Context context, ItemClickListener itemClickListener,
            ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        // playlist may be null; the adapter then reports no rows and getItem gives null.
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // notifyDataSetChanged rebinds every row, because the new list may differ in size and in
        // its current track.
        notifyDataSetChanged();
    }

    AudioItem getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(this.inflater.inflate(this.rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // This is only called for positions below getItemCount, which is 0 without a playlist, so
        // playlist is not null here.
        AudioItem item = this.playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // The flag is set on every bind, so a recycled row does not keep the mark of the track it
        // showed before.
        holder.itemView.setActivated(this.playlist.isCurrentIndex(position));
    }

    /**
     * One row; it handles the row's tap and builds its context menu.
     */
    final class RowHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        RowHolder(View row) {
            super(row);
            this.title = (TextView) row.findViewById(R.id.row_title);
            this.description = (TextView) row.findViewById(R.id.row_description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current place in the data, which can differ from
            // the position it was bound at after the data changes.
            AudioListAdapter.this.itemClickListener.onItemClick(getAdapterPosition());
        }

        /**
         * Play is 14 for a web track or live stream (streamed) and 15 for an asset or file. The
         * current track also gets pause (16), stop (17) and start over (18). A web track that can
         * be downloaded gets start over of its saved position (18) and, by its state in the
         * screens' cache map ("audio_cache.dat"): delete download (19) once downloaded, cancel
         * download (13) while queued or downloading, otherwise download and play (11) and
         * download (12).
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The position becomes every entry's item id, so the screen can find the track from
            // the selected entry.
            int position = getAdapterPosition();
            // getItem returns null without a playlist; then only the screen's own entries are
            // added.
            AudioItem item = getItem(position);
            if (item != null) {
                boolean current = AudioListAdapter.this.playlist.isCurrentIndex(position);
                // isUrl is true for both web tracks and live streams, so both get 14.
                menu.add(item.isUrl() ? 14 : 15, position, 0, R.string.audio_context_menu_play);
                if (current) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                }
                if (current || item.isDownloadable()) {
                    menu.add(18, position, 0, R.string.audio_context_menu_start_over);
                }
                if (item.isDownloadable()) {
                    // The map comes from the service's static registry. When none is loaded,
                    // CacheItem.empty() is used instead, and the default download entries show.
                    AudioCacheMap cacheMap = AudioCacheService.getCacheMap("audio_cache.dat");
                    CacheItem cached = cacheMap != null ? cacheMap.getItem(item.uri) : CacheItem.empty();
                    // downloaded is tested before the state, so a downloaded item offers only
                    // delete, whatever its state.
                    if (cached.downloaded) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
                    } else if (cached.state == CacheItem.CacheState.QUEUED || cached.state == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    } else {
                        menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
            }
            // The screen is called for every row, even one without an item, and its entries come
            // after the adapter's.
            AudioListAdapter.this.contextMenuListener.onCreateItemContextMenu(menu, position);
        }
    }
}
