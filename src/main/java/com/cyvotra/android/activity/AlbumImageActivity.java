/*
 * Shows one album image full screen with its caption, taking the image URL, feed URL and caption
 * from the launching intent's extras. It builds an AlbumLoadMessageHandler over the flipper, image
 * and caption views, then asks the shared image cache to fetch the URL with an ImageLoadCallback
 * bound to this activity. Load results come back as main-thread messages that handleThreadMessage
 * passes to that handler, and onDestroy disposes it. When this activity is the task root, Back
 * opens MainActivity on the feed URL instead of simply closing.
 */
package com.cyvotra.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.album.callback.ImageLoadCallback;
import com.cyvotra.android.album.handler.AlbumLoadMessageHandler;
import com.cyvotra.android.systems.LogSystem;

public class AlbumImageActivity extends BaseActivity {
	private AlbumLoadMessageHandler handler;
    private ImageLoadCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getExtras() must be non-null here, or onCreate fails before any view is set up.
        final String imgUrl = getIntent().getExtras().getString("url");
        final String articleUrl = getIntent().getExtras().getString("feed_url");
        final String caption = getIntent().getExtras().getString("caption");

        setContentView(R.layout.layout_album_big);

        ViewFlipper flipper = (ViewFlipper)findViewById(R.id.flipper);
        ImageView img = (ImageView)findViewById(R.id.album_big);
        TextView captionView = (TextView)findViewById(R.id.caption);
        // Shows the flipper's first child before the load starts.
        flipper.setDisplayedChild(0);
        
        // Disposes any earlier handler before it is replaced, so two handlers never stay alive for
        // this activity.
        if(this.handler != null) {
        	LogSystem.getLogger().info("Disposing image");
        	this.handler.dispose();
        }
        // The handler is assigned before the cache request below, so a result message routed
        // through handleThreadMessage always finds it.
        this.handler = new AlbumLoadMessageHandler(flipper, img, captionView, imgUrl, caption);
        this.callback = new ImageLoadCallback(this);
        
        SystemManager.getInstance().getCacheSystem().getImageCache().get(imgUrl, this.callback);
    }

    @Override
    protected void handleThreadMessage(Message msg) {
    	// album big image load message
    	if(msg.what == 10002) {
    		// Messages with any other what value are ignored.
    		this.handler.handleMessage(this, msg);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	// Disposes the handler before the base class tears the activity down.
    	if(this.handler != null) {
        	LogSystem.getLogger().info("Disposing image");
        	this.handler.dispose();
        }
    	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // With no activity beneath this one, Back would leave the app; instead it starts
        // MainActivity with this intent's feed_url as the URL extra and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
            Intent intentMain = new Intent(this, MainActivity.class);
            intentMain.putExtra("URL", getIntent().getExtras().getString("feed_url"));
            startActivity(intentMain);
            finish();
            handled = true;
        }

        // Keys this method did not consume, and Back when other activities remain beneath, get the
        // default behaviour.
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
