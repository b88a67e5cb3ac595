/*
 * Turns incoming Google Cloud Messaging intents into a status-bar notification. onHandleIntent
 * sorts each intent by message type: send errors and deletions always raise a notification, while
 * a normal message is first vetted by handleNotification. For story messages, handleNotification
 * makes sure the referenced feed entry is stored locally, refreshing the feed once if needed.
 * sendNotification then builds the notification from the payload and links it to ReceiveActivity.
 */
package com.cyvotra.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyvotra.android.activity.ReceiveActivity;
import com.cyvotra.android.feed.FeedManager;
import com.cyvotra.android.feed.IFeedStore;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.util.StringUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
 
    public GcmIntentService() {
        super("GcmIntentService");
    }
 
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = intent.getStringExtra("message");
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);          

        // An intent without extras shows nothing, but its wakeful intent is still completed below.
        if (!extras.isEmpty()) { 
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // This text is not JSON, so sendNotification falls back to its default title and
                // an empty body.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +  extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	if (handleNotification(msg)) {
            		sendNotification(msg);
            	}
                Log.i("GCM Demo", "Received: " + extras.toString());
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Returns false only to suppress a notification: for a story whose feed is not stored or whose
     * entry is still absent after one refresh, or for an untyped message without a text key. Empty
     * input, other types and any exception leave it true.
     */
    private boolean handleNotification(String msg) {
    	boolean result = true;
    	if (!StringUtils.isEmpty(msg)) {
    		try {
	    		JSONObject msg_obj = newJSONObject(msg);
	    		String notification_type = "notification_type";
	    		
	    		if (msg_obj.has(notification_type) && !msg_obj.isNull(notification_type)) {
	    			// The type is trimmed and compared case-insensitively, so " Story " counts as
	    			// a story.
	    			String notif_type = msg_obj.getString(notification_type).trim().toUpperCase();
	    			if (notif_type.equalsIgnoreCase("story")) {
	    				String url = msg_obj.getString("url");
	    				String entry_url =  msg_obj.getString("entry_url");
	    				if (!StringUtils.isEmpty(url)) {
	    					IFeedStore store = SystemManager.getInstance().getFeedSystem().getFeedStore();
	    					// A null store means the systems were not yet created in this process,
	    					// so they are created here before fetching it again.
	    					if (store == null) {
	    						SystemManager.getInstance().onCreate(this);
				            	SystemManager.getInstance().getORMSystem().onCreate(this);
				            	store = SystemManager.getInstance().getFeedSystem().getFeedStore();
	    					}
	    					Feed feed = store.getFeedShallow(url);
	    					if (feed != null) {
	    						if (store.getFeedEntry(feed.getUrl(), entry_url) == null) {
			    					FeedManager.getInstance().updateFeed(this, url, null);
	    						}
	    						// Checked again after the refresh: with url u and entry e, if e is
	    						// still missing from u's feed, the message is dropped.
	    						if (store.getFeedEntry(feed.getUrl(), entry_url) == null) {
	    							result = false;
	    						}
	    					} else {			    						
	    						result = false;
				            }
	    				}
	    			}
	    		} else {
	    			String text = "text";
	    			if (!msg_obj.has(text) || msg_obj.isNull(text)) {
	    				result = false;
	    			}
	    		}
    		} catch (JSONException ex) {
    	         Log.e("GCM Demo", "Notification system received an invalid JSON message ["+ msg +"]" + ex.toString());
    	    } catch (Exception ex) {
    	         Log.e("GCM Demo", "Error building notification message" + ex.toString());
    	    }
    	} else {
    		Log.e("GCM Demo", "Empty Message Received");
    	}
    	return result;
    }
 
    private void sendNotification(String msg) {
    	
    	String notification_title = "Sanatan Prabhat";
    	String txt = "";
    	try {
    		// Reads the "caption" and "notification_title" keys of the message
    		JSONObject msg_obj = newJSONObject(msg);
    		// If caption is missing, getString throws, so the title stays the default and the body
    		// is empty. If only notification_title is missing, the caption is kept and shown under
    		// the default title.
    		txt = msg_obj.getString("caption");
    		notification_title = msg_obj.getString("notification_title");
    		
    	} catch (JSONException ex) {
    	     Log.e("GCM Demo", "Notification system received an invalid JSON message ["+ msg +"]" + ex.toString());
    	}
    		
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

    	Intent myintent = new Intent(this, ReceiveActivity.class);
    	myintent.putExtra("message", msg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // message extra with the latest one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		myintent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this)
        	.setSmallIcon(R.drawable.icon_round)
        	.setAutoCancel(true)
        	.setSound(alarmSound)
        	.setContentTitle(notification_title)
        	.setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
        	.setContentText(txt);

        mBuilder.setContentIntent(contentIntent);
        // The fixed ID means each new notification replaces the previous one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
	/**
	 * Both handleNotification and sendNotification parse through this overridable method.
	 */
	protected JSONObject newJSONObject(String msg) throws JSONException {
		return new JSONObject(msg);
	}
}
