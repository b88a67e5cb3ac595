/*
 * Plain holder for one app module read by JSONConfigLoader: its name, type, url, icon file name,
 * header image, and optional CSS and JS snippets.
 */
package com.cyvotra.android.config;

public class Section {

	private String sectionName;
	/**
	 * Holds only the last path segment of the module's icon value, or null.
	 */
	private String iconPath;
	private String headerPath;
	/**
	 * Also serves as the key in the section map, so it identifies the section among the modules.
	 */
	private String url;
	private String type;
	private String cssSnippet;
	private String jsSnippet;
	
	
	
	public Section() {
	}
	
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	public String getIconPath() {
		return iconPath;
	}
	
	public void setIconPath(String path) {
		iconPath = path;
	}
	
	public void setHeaderPath(String path) {
		headerPath = path;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getSectionType() {
		return type;
	}
	
	public void setSectionType(String type) {
		this.type = type;
	}
	
	public String getCssSnippet() { return this.cssSnippet; }
	
	public void setCssSnippet(String css) { this.cssSnippet = css; }
	
	public final String getJsSnippet() { return this.jsSnippet; }
	
	public final void setJsSnippet(String js) { this.jsSnippet = js; }
	
}
