/*
 * Links one Feed to one Entity through two ORMLite foreign columns, feed_id and entity_id, each
 * storing the referenced object's id.
 */
package com.cyvotra.android.feed.components;

import com.j256.ormlite.field.DatabaseField;

public class FeedEntity {
	
	@DatabaseField(columnName = "feed_id", foreign = true)
	private Feed feed;
	
	@DatabaseField(columnName = "entity_id", foreign = true)
	private Entity entity;

	
	public final void setFeed(Feed feed) {
		this.feed = feed;
	}
	
	public final void setEntity(Entity entity) {
		this.entity = entity;
	}

}
