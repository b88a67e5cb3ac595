/*
 * Supplies grid cells for an album on top of the shared feed adapter. It inflates the cell layout
 * and points the base class at the cell's ImageView. Thumbnail loads report back through the
 * AlbumLoadCallBack given at construction.
 */
package com.cyvotra.android.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyvotra.android.R;
import com.cyvotra.android.album.callback.AlbumLoadCallBack;
import com.cyvotra.android.feed.AbstractFeedAdapter;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.ui.ViewHolder;

/**
 * Adapter for an album: one grid cell per entry, showing the entry's image.
 */
public class AlbumAdapter extends AbstractFeedAdapter<AlbumLoadCallBack> {

    public AlbumAdapter(Context c, AlbumLoadCallBack callback) {
        super(c, callback);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // No parent is passed, so the layout parameters of the XML root are not applied when the
        // cell is inflated.
        return inflater.inflate(R.layout.album_grid_entry, null);
    }

    /**
     * A cell holds only the image, which the base class binds.
     */
    @Override
    public void initViewHolder(View v, ViewHolder h) {
    }

    /**
     * Nothing per entry needs updating either, because a cell shows no title or other text.
     */
    @Override
    public void updateViewHolder(View v, ViewHolder h, Entity entry) {
    }

    @Override
    public ImageView getImageView(View view) {
        return (ImageView) view.findViewById(R.id.album_entry_image);
    }
}
