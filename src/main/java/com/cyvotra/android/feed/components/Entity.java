/*
 * Holds one feed item as a bean that ORMLite maps to the Entity table, with each annotated field
 * stored as a column. The url field serves as both the primary key and the value getIdentifier
 * returns, so setUrl changes which row the item stands for, while link is a separate, ordinary
 * column. Every field is a String, Date or int, so Java serialization carries the whole item.
 */
package com.cyvotra.android.feed.components;

import com.cyvotra.android.orm.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Entity")
public class Entity implements IEntity<String>, Serializable {

	/**
	 * As the id column, url makes two items with the same url map to one row.
	 */
	@DatabaseField(id = true)
	private String url = null;
	@DatabaseField
	private String link = null;
	@DatabaseField
	private String title = null;
	@DatabaseField
	private String content = null;
	@DatabaseField
	private String summary = null;
	@DatabaseField
	private String thumbnailUrl = null;
	@DatabaseField
	private String imageUrl = null;
	@DatabaseField
	private Date pubdate = null;
	@DatabaseField
	private String authorName;
	@DatabaseField
	private String category = null;
	@DatabaseField
	private String playableAudioUrl = null;
	@DatabaseField
	private String playableVideoUrl = null;
	@DatabaseField
	private String playableMediaType = null;
	@DatabaseField
	private String geoPointLat = null;
	@DatabaseField
	private String geoPointLong = null;
	/**
	 * canBeNull = false makes this column NOT NULL; the initial 0 gives a new item a value to
	 * write.
	 */
	@DatabaseField(canBeNull = false)
	private int status = 0;
	@DatabaseField
	private Date dateCreated;
	@DatabaseField
	private Date dateModified;

	/**
	 * Returns the url, the same value ORMLite uses as the primary key.
	 */
	@Override
	public String getIdentifier() {
		return url;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * The argument, named description, is stored in content and is what getContent returns.
	 */
	public final void setContent(String description) {
		this.content = description;
	}

	public final String getSummary() {
		return summary;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final void setThumbnailUrl(String thumbnail) {
		this.thumbnailUrl = thumbnail;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String image) {
		this.imageUrl = image;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * This writes the primary key, not the link column that setLink writes; changing it on a
	 * stored item makes it refer to a different row.
	 */
	public final void setUrl(String link) {
		this.url = link;
	}

	public final Date getPubdate() {
		return pubdate;
	}

	public final void setPubdate(Date pubdate) {
		this.pubdate = pubdate;
	}

	public final String getPlayableAudioUrl() {
		return playableAudioUrl;
	}

	public final void setPlayableAudioUrl(String playableMediaUrl) {
		this.playableAudioUrl = playableMediaUrl;
	}

	public final String getPlayableVideoUrl() {
		return playableVideoUrl;
	}

	public final void setPlayableVideoUrl(String playableVideoUrl) {
		this.playableVideoUrl = playableVideoUrl;
	}

	/**
	 * This class has no getter for playableMediaType.
	 */
	public final void setPlayableMediaType(String playableMediaType) {
		this.playableMediaType = playableMediaType;
	}

	/**
	 * Latitude and longitude are kept as strings, and nothing here parses or checks them as
	 * numbers.
	 */
	public final String getGeoPointLat() {
		return geoPointLat;
	}

	public final void setGeoPointLat(String geoPointLat) {
		this.geoPointLat = geoPointLat;
	}

	public final String getGeoPointLong() {
		return geoPointLong;
	}

	public final void setGeoPointLong(String geoPointLong) {
		this.geoPointLong = geoPointLong;
	}

	public final String getAuthorName() {
		return authorName;
	}

	public final void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public final String getLink() {
		return link;
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public final void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

}
