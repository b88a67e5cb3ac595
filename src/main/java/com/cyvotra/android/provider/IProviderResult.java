/*
 * Holds the integer result code that UrlDataProvider stores and inspects while loading.
 */
package com.cyvotra.android.provider;

public interface IProviderResult<T> 
{
	public int getResult();
	public void setResult(int result);
}
