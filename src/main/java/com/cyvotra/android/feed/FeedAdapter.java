package com.cyvotra.android.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotra.android.R;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.image.callback.ThumbnailLoadCallBack;
import com.cyvotra.android.ui.ViewHolder;
import com.cyvotra.android.util.DateUtils;
import com.cyvotra.android.util.StringUtils;

/**
 * Adapter for the Entity  in the Feed.
 */
public class FeedAdapter extends AbstractFeedAdapter<ThumbnailLoadCallBack> {

    /**
     * Instantiates a new FeedAdapter
     *
     * @param c        Context
     * @param callback Object used to handle callbacks from ImageCache
     */

    public FeedAdapter(Context c, ThumbnailLoadCallBack callback) {
        super(c,callback);
    }

    /**
     * Create the view from the layout resource.
     * @param inflater The layout inflater.
     * @return View the root View object of the layout.
     *
     */
    @Override
    public View createView(LayoutInflater inflater) {
        // With a null parent the root's XML layout params are not applied; the list attaches the
        // row itself.
        return inflater.inflate(R.layout.feed_list_entry, null);
    }
    /**
     * initialize the View holder - this is the ViewHolder class that holds any additional
     * view components from the incoming xml.
     *
     * @param v the incoming view
     * @param h the ViewHolder object holding the relationship between a view and a primary object,
     *          for example, Entity
     */
    @Override
    public void initViewHolder(View v, ViewHolder h)
    {



        // Any lookup returns null if the layout lacks that id; updateViewHolder checks each field
        // before use.
        h.row = (ViewGroup) v.findViewById(R.id.list_entry_row);
        h.title = (TextView) v.findViewById(R.id.list_lines_entry_title);
        h.summary = (TextView) v.findViewById(R.id.list_lines_entry_summary);
        h.authorName = (TextView) v.findViewById(R.id.list_lines_entry_author_name);
        h.pubDate = (TextView) v.findViewById(R.id.list_lines_entry_pubdate);
        h.audioIcon = (ImageView) v.findViewById(R.id.list_entry_audio_icon);
        h.geoIcon = (ImageView) v.findViewById(R.id.list_entry_geo_icon);
        h.movieIcon = (ImageView) v.findViewById(R.id.list_entry_movie_icon);
    }

    /**
     * updateViewHolder - this updates the ViewHolder with new object values
     * @param v the incoming view
     * @param h the view holder class
     * @param entity the incoming Entity
     */

    @Override
    public void updateViewHolder(View v,ViewHolder h, Entity entity)
    {
        // Every optional view is set to VISIBLE or GONE on each bind because a recycled row keeps
        // the previous entry's state.
        String playableAudio = entity.getPlayableAudioUrl();
        String playableVideo = entity.getPlayableVideoUrl();
        // Only the latitude decides whether the geo icon is shown.
        String geopoint = entity.getGeoPointLat();
        if (h.movieIcon != null) {
            if (!StringUtils.isNull(playableVideo)) {
                h.movieIcon.setVisibility(View.VISIBLE);
            } else {
                h.movieIcon.setVisibility(View.GONE);
            }
        }
        if (h.audioIcon != null) {
            if (!StringUtils.isNull(playableAudio)) {
                h.audioIcon.setVisibility(View.VISIBLE);
            } else {
                h.audioIcon.setVisibility(View.GONE);
            }
        }
        if (h.geoIcon != null) {
            if (!StringUtils.isNull(geopoint)) {
                h.geoIcon.setVisibility(View.VISIBLE);
            } else {
                h.geoIcon.setVisibility(View.GONE);
            }
        }
        // Title and summary never change visibility, so an absent value leaves an empty line.
        if (h.title != null)
            h.title.setText(entity.getTitle());

        if (h.summary != null)
            h.summary.setText(entity.getSummary());
        if (h.authorName != null) {
            if (!StringUtils.isNull(entity.getAuthorName())) {
                h.authorName.setVisibility(View.VISIBLE);
                h.authorName.setText(entity.getAuthorName());
            } else {
                h.authorName.setVisibility(View.GONE);
            }
        }
        if (h.pubDate != null) {
            if (entity.getPubdate() != null) {
                h.pubDate.setVisibility(View.VISIBLE);
                // The date view is shown only for a non-null pubdate and is formatted with the
                // shared FEED_ENTRY_FORMATTER.
                h.pubDate.setText(DateUtils.FEED_ENTRY_FORMATTER.format(entity.getPubdate()));
            } else {
                h.pubDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get the imageview.
     * @param view the view.
     * @return ImageView
     */
    @Override
    public ImageView getImageView(View view) {
        // getView calls this without a null check, so the layout must contain list_entry_image.
        return (ImageView) view.findViewById(R.id.list_entry_image);
    }



}
