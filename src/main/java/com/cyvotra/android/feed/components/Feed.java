package com.cyvotra.android.feed.components;

import com.cyvotra.android.orm.IEntity;
import com.cyvotra.android.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The generated id is the row key, but getIdentifier returns url, so lookups through IEntity go by
 * url.
 */
@DatabaseTable(tableName = "Feed")
public class Feed implements IEntity<String>, Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String feedId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String url;
	@DatabaseField
	private String baseUrl;
	private List<Entity> entries;
	private Map<String, Entity> idMap;
	@DatabaseField
	private Date lastUpdated;
	@DatabaseField(canBeNull = false)
	private int status = 0;

	public Feed() {
	}

	@Override
	public String getIdentifier() {
		return url;
	}

	public final List<Entity> getEntries() {
		return entries;
	}
	
	public final void setEntries(List<Entity> entries) {
		this.entries = entries;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String uri) {
		this.url = uri;
	}
	
	public final Integer getId() {
		return id;
	}
	
	public final void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public final String getBaseUrl() {
		return baseUrl;
	}

	public final void setBaseUrl(String link) {
		this.baseUrl = link;
	}
	
	public final Date getLastUpdated() {
		return lastUpdated;
	}

	public final void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	/**
	 * Return item at specified index for the registered list
	 * of entities.
	 * 
	 * If no entities are available (null) or the index is 
	 * past the end of the current list of entities null is 
	 * returned.
	 * 
	 * @param index the index of the entity to retrieve from list of entities
	 * @return the entity at the specified index in the list of entities 
	 * (null if list is null or index past the end)
	 */
	public final Entity get(int index) {
		// Only the upper bound is checked; a negative index still reaches entries.get.
		return (entries != null && entries.size() > index) ? 
				entries.get(index) : null;
	}

	/**
	 * Synchronized because the list and map are created lazily. Items with an empty url are listed
	 * but not indexed. A repeated url replaces the map entry while both items stay in the list.
	 */
	public synchronized void addItem(Entity rssItem) {
		if (entries == null) {
			entries = new LinkedList<Entity>();
		}
		entries.add(rssItem);
		if (!StringUtils.isEmpty(rssItem.getUrl())) {
			if (idMap == null) {
				idMap = new TreeMap<String, Entity>();
			}
			idMap.put(rssItem.getUrl(), rssItem);
		}
	}
	
}
