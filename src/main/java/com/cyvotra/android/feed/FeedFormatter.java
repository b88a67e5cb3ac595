/*
 * Builds the HTML body shown for one feed entry. It writes optional header paragraphs for the
 * escaped title, the escaped author and the formatted date, then localized link buttons for audio,
 * video and map when the entry has those fields, and last the entry content with web and email
 * links added when any are found.
 */
package com.cyvotra.android.feed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.util.Linkify;

import com.cyvotra.android.R;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.util.DateUtils;
import com.cyvotra.android.util.StringUtils;

/**
 * Formatter for Feeds
 */
public class FeedFormatter {
    /**
     * format an Entry object as HTML and return the HTML string
     */
    public String format(final Context context, final Entity entry) {
       
        StringBuilder body = new StringBuilder();

        // Title and author go through TextUtils.htmlEncode, so markup characters show as text: a
        // title of "A & B" becomes "A &amp; B".
        if (!StringUtils.isNull(entry.getTitle())) {
            body.append("<p id='dsp-header-title'>");
            body.append(TextUtils.htmlEncode(entry.getTitle()));
            body.append("</p>"); 
        }
        
        if (!StringUtils.isNull(entry.getAuthorName())) {
            body.append("<p id='dsp-header-author'>");
            body.append(TextUtils.htmlEncode(entry.getAuthorName()));
            body.append("</p>"); 
        }

        if (entry.getPubdate() != null) {
            body.append("<p id='dsp-header-date'>");
            body.append(DateUtils.FEED_ENTRY_FORMATTER.format(entry.getPubdate()));
            body.append("</p>"); 
        }  
        
        // Each button is added only when its field is non-null according to StringUtils.isNull,
        // and its label comes from string resources.
        if (!StringUtils.isNull(entry.getPlayableAudioUrl())) {
            body.append("<a href='playaudio://this-does-not-matter' id='dsp-media-audio' class='UIButton UIButton-audio'><span>");
            body.append(context.getString(R.string.feed_entry_media_audio));
            body.append("</span></a>");
        }
        
        if (!StringUtils.isNull(entry.getPlayableVideoUrl())) {
            body.append("<a href='playvideo://this-does-not-matter' id='dsp-media-video' class='UIButton UIButton-video'><span>");
            body.append(context.getString(R.string.feed_entry_media_video));
            body.append("</span></a>");
        }

        // Only the latitude is checked before the map button is added.
        if (!StringUtils.isNull(entry.getGeoPointLat())) {
            body.append("<a href='showmap://this-does-not-matter' id='dsp-media-geo' class='UIButton UIButton-geo'><span>");
            body.append(context.getString(R.string.feed_entry_media_geo));
            body.append("</span></a>");
        }

        // getContent() must not return null, or this line throws.
        String htmlContent = entry.getContent().replaceAll("\n", " ");
        
        // Only the exact text "color: red;" is swapped, so a spelling such as "color:red" passes
        // unchanged.
        htmlContent = htmlContent.replaceAll("color: red;", "color: #0080ff;");
        Spanned spanned = Html.fromHtml(htmlContent);
        // toString() keeps only the plain text, so the parsed markup is dropped. If Linkify finds
        // at least one web or email address, the content becomes Html.toHtml of that plain text
        // with link spans; otherwise the HTML string from above is kept.
        Spannable linkedSpannable = new SpannableString(spanned.toString());
        if(Linkify.addLinks(linkedSpannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES)){
            htmlContent = Html.toHtml(linkedSpannable);   
        }
                 
        body.append(htmlContent);

        return body.toString(); 
    }
    
}
