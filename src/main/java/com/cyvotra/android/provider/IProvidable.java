/*
 * Contract for any object that supplies the URL a data provider downloads.
 */
package com.cyvotra.android.provider;

public interface IProvidable 
{
	public String getUrl();
}
