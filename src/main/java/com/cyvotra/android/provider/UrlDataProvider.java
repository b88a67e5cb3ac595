/*
 * Downloads a providable's URL fully into memory, then passes the bytes to a subclass parser and
 * records the outcome in a single result object. getData makes the result with createResult and
 * stores the downloader's return code in it. Only then does it call loadFromStream on the buffered
 * bytes, so a subclass fills the same result it receives. Parse failures overwrite the code
 * instead of being thrown.
 */
package com.cyvotra.android.provider;

import android.content.Context;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.net.IDownloader;
import com.cyvotra.android.systems.LogSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public abstract class UrlDataProvider<T, P extends IProvidable, R extends IProviderResult<T>> 
{
	private IDownloader downloader;
	
	public UrlDataProvider(IDownloader downloader)
	{
		this.downloader = downloader;
	}

    /**
     * Exceptions from the downloader are not caught here; they propagate to the caller once the
     * buffer has been closed.
     */
    public R getData(Context context, P providable, ICallback<?> callback)
    {
    	R providerResult = createResult();

    	String url = providable.getUrl();
    	byte[] xml = null;
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            
            try
            {
            	LogSystem.getLogger().info("Writing data to memory buffer");
            	providerResult.setResult(downloader.get(url, os, callback));
            	xml = os.toByteArray();
            	LogSystem.getLogger().info("Data written to memory buffer");
            }
            finally
            {
                if (os != null)
                {
                	try {
						os.close();
					} catch (IOException e) {
						ErrorHandler.handleException(e);
					}
                }
            }

            // Parsing goes ahead only when, of the bits in 0x11000000, 0x01000000 is set and
            // 0x10000000 is clear; for example 0x01000000 passes, while 0x11000000 or 0 returns
            // the download code unparsed.
            if ((providerResult.getResult() & 0x11000000) != 0x01000000)
            {
            	return providerResult;
            }

            InputStream is = new ByteArrayInputStream(xml);
            
            // SAX and DOM errors, parser configuration errors and any other exception each replace
            // the download code with their own failure code; the specific catches must come before
            // Exception, which would otherwise absorb them.
            try 
    		{
        		loadFromStream(context, providerResult, providable, is);
    		} 
    		catch (SAXException e) 
    		{
    			providerResult.setResult(0x10000111);
    			ErrorHandler.handleException(e);
    		} 
            catch (DOMException e) 
    		{
            	providerResult.setResult(0x10000111);
    			ErrorHandler.handleException(e);
    		} 
    		catch (ParserConfigurationException e) 
    		{
    			providerResult.setResult(0x10001011);
    			ErrorHandler.handleException(e);
    		} 
    		catch (Exception e) 
    		{
    			ErrorHandler.handleWarning("Connection failure " + providable.getUrl(), e);
    			providerResult.setResult(0x10000011);
    		}
            finally 
            {
            	if(is != null)
            	{
            		try {
						is.close();
					} catch (IOException e) {
						ErrorHandler.handleException(e);
					}
            	}
            }
	    }
    	
        return providerResult;
    }
    
    public abstract void loadFromStream(Context context, R result,
    		P providable, InputStream is) throws Exception;
 
    public abstract R createResult();
}
