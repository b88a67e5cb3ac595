package com.cyvotra.android.feed.handler;

import android.os.Message;
import android.view.View;

import com.cyvotra.android.R;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.message.IMessageHandler;
import com.cyvotra.android.util.DialogUtils;

/**
 * A failed reload is reported in a dialog, with the text taken from the "text" key, rather than in
 * the slider message.
 */
public class FeedReloadErrorMessageHandler 
	implements IMessageHandler {
	
	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		
		// FIXME: don't use a hard-coded reference (cf. FeedErrorMessageHandler)
		View imgRefresh = activity.findViewById(R.id.slider_message_refresh);
		View progress = activity.findViewById(R.id.slider_message_progress);
		// Restore the refresh control so another reload can be started.
		progress.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);
		
		// get and set an error dialog to display
		String msg = message.getData().getString("text");
		// msg is null when the message carries no "text" key.
		DialogUtils.errorDialog(activity, msg);
		
	}

}
