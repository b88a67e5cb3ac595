/*
 * Holds an int result code, which is 0 until set, beside data whose storage each subclass supplies
 * through getData and setData.
 */
package com.cyvotra.android.provider;

/**
 * Result of a provider call: its result code and the data it produced.
 */
public abstract class ProviderResult<T> implements IProviderResult<T>
{
	private int result;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public abstract T getData();

	public abstract void setData(T data);
}
