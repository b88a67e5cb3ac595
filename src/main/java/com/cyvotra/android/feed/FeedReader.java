package com.cyvotra.android.feed;

import com.cyvotra.android.feed.components.Feed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Abstract class defining the behavior of a reader that will read a string
 * input stream into a Feed object.
 */
public abstract class FeedReader {
       
    /**
     * Read a feed and return a Feed object
     * @return Feed object, or null if it irretrievable
     */
    public abstract Feed read(String url, InputStream is) throws ParserConfigurationException, SAXException, IOException;

}
