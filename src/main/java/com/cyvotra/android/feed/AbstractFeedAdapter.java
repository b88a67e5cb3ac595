package com.cyvotra.android.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.ui.ViewHolder;
import com.cyvotra.android.util.StringUtils;
import com.cyvotra.android.util.Vector2D;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adapter for the Entity  in the Feed.  Sub-classes for alternative layouts.
 */
public abstract class AbstractFeedAdapter<C extends ICallback<ImageCacheRef>> extends BaseAdapter {

    private List<Entity> entries;
    private LayoutInflater inflater;
    private C callback;
    private boolean canReload = true;
    private boolean pendingReload = false;
    /**
     * URLs already passed to the image cache, so rebinding a row does not request the same image
     * twice; emptied by reset.
     */
    private Set<String> requests = null;
    private String url;

    // The feed displayed by the adapter.
    private Feed feed;

    protected Context context;


    /**
     * Instantiates a new AbstractFeedAdapter
     *
     * @param c        Context
     * @param callback Object used to handle callbacks from ImageCache
     */
    public AbstractFeedAdapter(Context c, C callback) {
        inflater = LayoutInflater.from(c);
        this.callback = callback;
        requests = new TreeSet<String>();
        this.context = c;
    }

    /**
     * get the entries.
     *
     * @return List entities.
     */
    public final List<Entity> getEntries() {
        return entries;
    }

    /**
     * set the entries.
     *
     * @param value List entities.
     */
    public final void setEntries(List<Entity> value) {
        entries = value;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return (entries == null) ? 0 : entries.size();
    }


    @Override
    public Object getItem(int i) {
        return (entries == null) ? null : entries.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when entries are inserted or removed.
        return position;
    }

    /**
     * Reset the adapter.
     */
    public void reset() {
        LogSystem.getLogger().info("Adapter reset");
        // Clearing lets every image be requested again on the next bind.
        if (requests != null)
            requests.clear();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View list_entry = null;
        // Only called for positions below getCount, so entries is non-null here.
        Entity entry = entries.get(position);
        ViewHolder holder = null;
        // New rows get a holder stored as the view tag; recycled rows reuse it, so initViewHolder
        // runs once per row view.
        if (view == null) {
            list_entry = createView(inflater);
            holder = new ViewHolder();
            initViewHolder(list_entry, holder);
            holder.imageView = getImageView(list_entry);
            holder.imageView.setVisibility(View.GONE);
            list_entry.setTag(holder);
        } else {
            list_entry = view;
            holder = (ViewHolder) view.getTag();
        }
        holder.entry = entry;
        // A failure in the subclass binding is logged and the row is still returned with its image
        // handled.
        try {
            updateViewHolder(list_entry, holder, entry);

        } catch (Exception ex) {
            ErrorHandler.handleException(ex);
        }
        String thumbnail = entry.getThumbnailUrl();
        String imageUrl = entry.getImageUrl();
        ImageCacheRef ref = null;
        if (!StringUtils.isNull(thumbnail)) {
            LogSystem.getLogger().debug("Feed entry has thumbnail [" + thumbnail + "]");
            ref = getImageForList(thumbnail);
        }
        // The full image is tried only when the thumbnail is missing or rejected by
        // getImageForList.
        if (ref == null && !StringUtils.isNull(imageUrl)) {
            LogSystem.getLogger().debug("Feed entry has image [" + imageUrl + "]");

            ref = getImageForList(imageUrl);
        }
        // A recycled row may still show the previous entry's image, so it is cleared and hidden
        // before the new one is set.
        holder.imageView.setImageBitmap(null);
        holder.imageView.setVisibility(View.GONE);
        if (ref != null) {
            holder.imageView.setImageDrawable(ref.getThumbnail());
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // Both URLs may be requested; each is requested once until reset or until
            // getImageForList removes it from the set.
            if (!StringUtils.isEmpty(thumbnail) && !requests.contains(thumbnail)) {
                LogSystem.getLogger().debug("No image for [" + thumbnail + "]. Requesting...");
                requests.add(thumbnail);
                SystemManager.getInstance().getCacheSystem().getImageCache().get(thumbnail, callback);

            }
            if (!StringUtils.isEmpty(imageUrl) && !requests.contains(imageUrl)) {

                LogSystem.getLogger().debug("No image for [" + imageUrl + "]. Requesting...");

                requests.add(imageUrl);
                SystemManager.getInstance().getCacheSystem().getImageCache().get(imageUrl, callback);
            }

        }
        return list_entry;
    }

    /**
     * get the image.
     *
     * @param url The Url of the image.
     * @return ImageCacheRef reference to the cached image
     */
    protected ImageCacheRef getImageForList(String url) {
        ImageCacheRef ref = SystemManager.getInstance().getCacheSystem().getImageCache().get(url);
        // A recycled bitmap is not shown, and its URL leaves the request set so it is requested
        // again.
        if (ref!=null && ref.getThumbnail() != null && ref.getThumbnail().isRecycled()) {
            requests.remove(url);
            ref = null;
        }
        if (ref != null) {
            Vector2D vec = ref.getOriginalDimensions();
            // Images whose original x plus y is under 100 are rejected as too small: 40 by 50 sums
            // to 90 and gives null, 60 by 40 sums to 100 and is kept.
            int sum = vec.x + vec.y;
            if (sum < 100) {
                LogSystem.getLogger().debug("image is too small [" + sum + "], ");
                ref = null;
            }
        }
        return ref;
    }

    /**
     * Create the view.
     *
     * @param inflater The Layout Inflater.
     * @return View to show the Feed entry - child class object can use alternative layout resources if necessary.
     */
    public abstract View createView(LayoutInflater inflater);

    /**
     * initialize the View holder - this is the ViewHolder class that holds any additional
     * view components from the incoming xml.
     *
     * @param v the incoming view
     * @param h the ViewHolder object holding the relationship between a view and a primary object,
     *          for example, Entity
     */

    public abstract void initViewHolder(View v, ViewHolder h);


    /**
     * updateViewHolder - this updates the ViewHolder with new object values
     * @param v the incoming view
     * @param h the view holder class
     * @param entry the incoming object
     */
    public abstract void updateViewHolder(View v,ViewHolder h, Entity entry);

    /**
     * get the ImageView.
     *
     * @param view The view to look for the ImageView.
     * @return ImageView the resolved imageview
     */
    public abstract ImageView getImageView(View view);

    /**
     * Whether the list can reload.
     *
     * @return true if can reload
     */
    public synchronized final boolean isCanReload() {
        return canReload;
    }

    /**
     * Set whether the list can reload.
     * @param canReload true if can reloading
     */
    protected synchronized final void setCanReload(boolean canReload) {
        this.canReload = canReload;
    }

    /**
     * Set that there is a pending reload
     */
    public synchronized void markReloadPending() {
        pendingReload = true;
    }

    /**
     * Clear the pending reload flag
     */
    public synchronized void clearReloadPending() {
        pendingReload = false;
    }

    /**
     * Check if a reload is still pending
     * @return true if reload is still pending
     */
    public boolean isPendingReload() {
        return pendingReload;
    }

    /**
     * The Feed
     * @return The feed
     */
    public final Feed getFeed() {
        return feed;
    }

    /**
     * Set the feed
     * @param feed the feed.
     */
    public final void setFeed(Feed feed) {
        this.feed = feed;
    }

    /**
     * The url for this adapter
     * @return the url
     */
    public final String getUrl() {
        return this.url;
    }

    /**
     * Set the url for this adapter.
     * @param url the url.
     */
    public final void setUrl(String url) {
        this.url = url;
    }
}
