/*
 * Groups the views of one feed row together with the Entity it displays and its url, which starts
 * as an empty string rather than null.
 */
package com.cyvotra.android.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotra.android.feed.components.Entity;

public final class ViewHolder {
    public ViewGroup row;
    public TextView title;
    public TextView summary;
    public TextView authorName;
    public TextView pubDate;
    public String url = "";
    public ImageView imageView;
    public ImageView movieIcon;
    public ImageView audioIcon;
    public ImageView geoIcon;
    public Entity entry;
}
