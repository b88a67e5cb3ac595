/*
 * Minimal IProvidable that returns the URL given to its constructor, unchanged.
 */
package com.cyvotra.android.provider;

public class SimpleUrlProvidable implements IProvidable 
{
	private String url;
	
	public SimpleUrlProvidable(String url)
	{
		this.url = url;
	}
	
	@Override
	public String getUrl() 
	{
		return url;
	}

}
