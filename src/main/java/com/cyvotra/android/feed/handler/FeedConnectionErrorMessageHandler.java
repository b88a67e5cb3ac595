package com.cyvotra.android.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.message.IMessageHandler;

/**
 * The FeedConnectionErrorMessageHandler is used to show connection related
 * errors as the result of an unsuccessful request for a connected action.
 * 
 * The retry ImageView is shown again and the ProgressBar hidden.
 */
public class FeedConnectionErrorMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(BaseActivity activity, Message message) {

		TextView txt = (TextView) activity
				.findViewById(R.id.slider_message_text);
		TextView error = (TextView) activity
				.findViewById(R.id.slider_message_description);

		// A missing "view" key reads as 0, because Bundle.getInt defaults to 0.
		int viewId = message.getData().getInt("view");
		String section = message.getData().getString("section");

		// The same fixed text fills both the headline and the description, whatever caused the
		// failure.
		String resultDescription = "No Internet Connection";

		error.setText(resultDescription);
		txt.setText(resultDescription);

		// FIXME: don't use a hard-coded reference (cf. FeedReloadErrorMessageHandler)
		View imgRefresh = activity.findViewById(R.id.slider_message_refresh);
		View progress = activity.findViewById(R.id.slider_message_progress);
		// Hide the spinner and show the refresh control so the user can retry.
		progress.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);

		// The container is shown only after its texts are set, so stale text is never displayed.
		SystemManager.getInstance().getViewSystem()
				.showView(R.id.slider_message_container, viewId, section);

	}

}
