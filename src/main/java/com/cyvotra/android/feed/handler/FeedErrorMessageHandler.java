package com.cyvotra.android.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.cache.Result;
import com.cyvotra.android.message.IMessageHandler;

/**
 * The FeedErrorMessageHandler is used to show errors as the result of a 
 * request of a connected action  
 *
 */
public class FeedErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		
		TextView txt = (TextView) activity.findViewById(R.id.slider_message_text);
		TextView error = (TextView) activity.findViewById(R.id.slider_message_description);

		// Reads the keys "result", "view" and "section"; a missing int reads as 0.
		int resultId = message.getData().getInt("result");
		int viewId = message.getData().getInt("view");
		String section = message.getData().getString("section");
		
		// look up the description for the result and set the appropriate text
		String resultDescription = Result.getResultDescription(activity, resultId);
		
		// Only the description depends on the result code; the headline is fixed.
		error.setText(resultDescription);
		txt.setText("Aw Snap!"); 
		
		// FIXME: don't use a hard-coded reference (cf. FeedReloadErrorMessageHandler)
		View imgRefresh = activity.findViewById(R.id.slider_message_refresh);
		View progress = activity.findViewById(R.id.slider_message_progress);
		// Swap the spinner for the refresh control so the request can be retried.
		progress.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);
		
		// Shows the message container for the given view and section after the texts are filled.
		SystemManager.getInstance().getViewSystem().showView(R.id.slider_message_container, viewId, section);

	}

}
