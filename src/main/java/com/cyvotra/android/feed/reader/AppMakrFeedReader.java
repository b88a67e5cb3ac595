/*
 * Parses the whole stream with one namespace-aware SAX handler that builds a Feed as elements
 * close. Element text is gathered in a buffer that is reset at every start and end tag, so only
 * the text directly before a closing tag counts. Outside an item, unqualified elements set the
 * channel title and link. Inside an item, they and the extension elements fill the current Entity,
 * which is added to the feed when its item closes. Media data is read from attributes at the start
 * tag rather than from element text.
 */
package com.cyvotra.android.feed.reader;

import android.text.Html;

import com.cyvotra.android.feed.FeedReader;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads RSS 2.0 with the content, Dublin Core, Media RSS, W3C geo and GeoRSS extensions.
 */
public class AppMakrFeedReader extends FeedReader {

    /**
     * These are the namespace URIs the handler compares against; elements in any other namespace
     * are ignored.
     */
    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
    private static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
    private static final String GEO_NS = "http://www.w3.org/2003/01/geo/wgs84_pos#";
    private static final String GEORSS_NS = "http://www.georss.org/georss";

    @Override
    public Feed read(String url, InputStream is) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the handler receive each element's namespace uri and local
        // name instead of a prefixed name.
        factory.setNamespaceAware(true);
        RssHandler handler = new RssHandler(url);
        // Parser exceptions propagate, so a parse error returns no partial feed.
        factory.newSAXParser().parse(new InputSource(is), handler);
        return handler.feed;
    }

    private static final class RssHandler extends DefaultHandler {
        private final Feed feed = new Feed();
        /**
         * Reset at each start and end tag, so text from child elements does not leak into a
         * parent's value.
         */
        private final StringBuilder text = new StringBuilder();
        private Entity item;
        /**
         * description and encoded are kept per item and combined into content and summary when the
         * item closes.
         */
        private String description;
        private String encoded;

        RssHandler(String url) {
            feed.setUrl(url);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            text.setLength(0);
            // A new item also resets both per-item texts.
            if (uri.length() == 0 && localName.equals("item")) {
                item = new Entity();
                description = null;
                encoded = null;
            } else if (item != null && uri.length() == 0 && localName.equals("enclosure")) {
                media(attrs.getValue("url"), attrs.getValue("type"));
            } else if (item != null && MEDIA_NS.equals(uri) && localName.equals("content")) {
                String type = attrs.getValue("type");
                // When a media content element has no type, its medium attribute is used. Values
                // such as image or video match the prefix checks in media.
                media(attrs.getValue("url"), type != null ? type : attrs.getValue("medium"));
            } else if (item != null && MEDIA_NS.equals(uri) && localName.equals("thumbnail")) {
                item.setThumbnailUrl(attrs.getValue("url"));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // The text is trimmed, so whitespace and newlines around element text are dropped.
            String value = text.toString().trim();
            text.setLength(0);
            if (item == null) {
                // the first title and link are the channel's own, not those of its image
                if (uri.length() == 0 && localName.equals("title") && feed.getTitle() == null) {
                    feed.setTitle(value);
                } else if (uri.length() == 0 && localName.equals("link") && feed.getBaseUrl() == null) {
                    feed.setBaseUrl(value);
                }
            } else if (uri.length() == 0) {
                // This covers unqualified elements inside an item, including the item's own
                // closing tag.
                endItemElement(localName, value);
            } else if (CONTENT_NS.equals(uri) && localName.equals("encoded")) {
                // content:encoded takes precedence over description for the entry's content when
                // the item closes.
                encoded = value;
            } else if (DC_NS.equals(uri) && localName.equals("date") && item.getPubdate() == null) {
                // A Dublin Core date is kept only when no date was set yet, but a pubDate that
                // comes later still overwrites it in endItemElement.
                item.setPubdate(DateUtils.parseRSSDate(value));
            } else if (DC_NS.equals(uri) && localName.equals("creator") && item.getAuthorName() == null) {
                item.setAuthorName(value);
            } else if (GEO_NS.equals(uri) && localName.equals("lat")) {
                // Latitude and longitude are stored as strings, unparsed.
                item.setGeoPointLat(value);
            } else if (GEO_NS.equals(uri) && localName.equals("long")) {
                item.setGeoPointLong(value);
            } else if (GEORSS_NS.equals(uri) && localName.equals("point")) {
                // A GeoRSS point is latitude then longitude separated by whitespace. For example,
                // "45.2 -73.6" gives lat 45.2 and long -73.6, while any other token count is
                // ignored.
                String[] point = value.split("\\s+");
                if (point.length == 2) {
                    item.setGeoPointLat(point[0]);
                    item.setGeoPointLong(point[1]);
                }
            }
        }

        private void endItemElement(String localName, String value) {
            if (localName.equals("title")) {
                item.setTitle(value);
            } else if (localName.equals("link")) {
                item.setLink(value);
            } else if (localName.equals("guid")) {
                // The guid becomes the entry's url, which is the entry_url that the article screen
                // later looks the entry up by.
                item.setUrl(value);
            } else if (localName.equals("description")) {
                description = value;
            } else if (localName.equals("pubDate")) {
                item.setPubdate(DateUtils.parseRSSDate(value));
            } else if (localName.equals("author")) {
                // author overwrites a creator read earlier, and a creator read later does not
                // replace it.
                item.setAuthorName(value);
            } else if (localName.equals("item")) {
                // Items without a guid are keyed by their link; with neither, the url stays null.
                if (item.getUrl() == null) {
                    item.setUrl(item.getLink());
                }
                // Content is the encoded HTML if present, otherwise the description, otherwise
                // empty.
                String html = encoded != null ? encoded : (description != null ? description : "");
                item.setContent(html);
                // The summary prefers the description with its tags stripped. Replacing U+FFFC
                // removes the object replacement characters that Html.fromHtml leaves where images
                // were.
                item.setSummary(Html.fromHtml(description != null ? description : html).toString().replace('\uFFFC', ' ').trim());
                feed.addItem(item);
                // Clearing item makes elements after this item fall back to channel handling,
                // where an already-set title and link are kept.
                item = null;
            }
        }

        private void media(String url, String type) {
            // The type is lower-cased only for the prefix checks; the type as given is what gets
            // stored.
            String kind = type == null ? "" : type.toLowerCase();
            if (url == null) {
                return;
            }
            // A later audio or video url replaces an earlier one, while for images the first url
            // is kept.
            if (kind.startsWith("audio")) {
                item.setPlayableAudioUrl(url);
                item.setPlayableMediaType(type);
            } else if (kind.startsWith("video")) {
                item.setPlayableVideoUrl(url);
                item.setPlayableMediaType(type);
            } else if (kind.startsWith("image") && item.getImageUrl() == null) {
                item.setImageUrl(url);
            }
        }
    }
}
