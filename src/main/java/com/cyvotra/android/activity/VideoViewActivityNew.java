/*
 * Plays a video from the "url" intent extra in full-screen landscape, with a seek bar and
 * play/pause and back buttons that fade out after a delay. onCreate attaches listeners to the
 * VideoView. Once the video is prepared, a watcher reports position and buffer changes. The buffer
 * callbacks keep a loading dialog up until the configured pre-buffer percentage is passed, then
 * start playback and show the controls. The started and controlsOn flags gate the buttons and the
 * seek bar, and a daemon Timer runs ControlsOffTask, which hides the controls on the UI thread. An
 * audio service client is set up only so that, when it reports ready while playing, it is
 * released; it is unbound in onDestroy.
 */
package com.cyvotra.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.VideoView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.media.audio.AudioServiceClient;
import com.cyvotra.android.media.audio.IAudioServiceClientCallback;
import com.cyvotra.android.media.video.VideoViewWatcher;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.DialogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewActivityNew extends BaseActivity {

	private VideoView mVideoPlayer;
	private VideoViewWatcher mWatcher;
	/**
	 * Formats percentages with no decimal places, so a value of 40.6 is shown as "41".
	 */
	private final NumberFormat numberFormat = new DecimalFormat("#0");
	/**
	 * True while the control panels are shown. controlsOn() and controlsOff() only animate when
	 * this flag changes, and the play, back and seek handlers ignore input while it is false.
	 */
	private boolean controlsOn = true;
	/**
	 * The true argument makes this a daemon timer, so it does not keep the process alive. It is
	 * cancelled in onDestroy and cannot be scheduled again after that.
	 */
	private final Timer controlsOffTimer = new Timer(true);
	/**
	 * The single pending hide task. It is replaced each time scheduleControlsOff runs.
	 */
	private ControlsOffTask controlsOffTask;
	private final int controlDisplayTime = 5000;
	private AudioServiceClient audioClient;
	/**
	 * Set once, by the first buffer update that passes the pre-buffer check. Until then the play
	 * button does nothing.
	 */
	private boolean started  = false;
	/**
	 * Read from the "video.buffer.percent" setting, with a default of 0. A value of 0 or below
	 * means playback starts on the first buffer update.
	 */
	private float preBufferPercent = 0.0f;
	private ImageButton btnPlay = null;
			
	
        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            
            // While this activity is in front, the volume keys adjust the media stream.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            setContentView(R.layout.videoview);
            
            audioClient = new AudioServiceClient();
            // Only onReady acts; every other callback is empty.
            audioClient.init(this, null, null, null, null, new IAudioServiceClientCallback() 
        	{
        		public void onSeekComplete() {}
        		public void onStart() {}
        		public void onResume() {}
        		public void onRelease() {}
        		public void onReady() 
        		{
        			if (audioClient.isPlaying()) 
        			{
        				audioClient.release();
        			}
        		}
        		public void onProgressUpdate(float flPercent) {}
        		public void onPrepared() {}
        		public void onPause() {}
        		public void onError(String message) {}
        		public void onBufferUpdate(float flPercent) {}
        		public void onComplete() {}
        	});
            
            // allow configuration of buffer percentage
            preBufferPercent = SystemManager.getInstance().getConfigSystem().getSysConfig().getFloatProperty("video.buffer.percent", 0.0f);
    	
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);    	
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            
            final SeekBar sb = (SeekBar) findViewById(R.id.video_progress);
            
            btnPlay = (ImageButton)findViewById(R.id.video_play_button);
            
            final Button btnBack = (Button)findViewById(R.id.video_back_button);
            
            // The launching intent must carry a "url" extra. There is no fallback when it is
            // absent.
            Bundle extras = getIntent().getExtras();
            final String url = extras.getString("url");
            final Uri uri = Uri.parse(url);
            // An indeterminate, cancelable dialog that stays up until playback first starts or an
            // error occurs. Cancelling it finishes the activity.
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true, true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
            {
            	public void onCancel(DialogInterface dialog) 
            	{
            		VideoViewActivityNew.this.finish();
            	}     
            });     
            
            mVideoPlayer = (VideoView)findViewById(R.id.VideoView);
            mVideoPlayer.setKeepScreenOn(true);
                                 
            mVideoPlayer.setOnErrorListener(new OnErrorListener() 
            {
        		// Dismisses the loading dialog and shows an error dialog. Returning true marks the
        		// error as handled.
        		public boolean onError(MediaPlayer mp, int what, int extra) 
        		{
        			dialog.dismiss();
        			DialogUtils.errorDialog(VideoViewActivityNew.this, getText(R.string.unable_to_play_video_feed));
        			return true;
        		}
            });           
            
            btnPlay.setOnClickListener(new OnClickListener() 
            {
	           	public void onClick(View v) 
	           	{
	           		// if controls are on and we've started the video
            		if (controlsOn && started) 
            		{
	        			// Toggles playback and swaps the icon to show the action the next tap will
	        			// perform.
	        			if (mVideoPlayer.isPlaying()) 
	        			{
	        				mVideoPlayer.pause();
	        				btnPlay.setImageResource(R.drawable.control_play);
	        			}
	        			else 
	        			{
	        				mVideoPlayer.start();
	        				btnPlay.setImageResource(R.drawable.control_pause);
	        			}
            		}
            	}
            });
            
            btnBack.setOnClickListener(new OnClickListener() 
            {
            	public void onClick(View v) 
            	{
            		// Back only acts while the controls are visible.
            		if (controlsOn) 
            		{
            			onBackPressed();
            		}	
            	}
            });
            
            mVideoPlayer.setOnPreparedListener(new OnPreparedListener() 
            {
        		public void onPrepared(MediaPlayer mp) 
        		{
        			// Prepared again after a return from the background: the old watcher ends.
        			if (mWatcher != null) 
        			{
        				mWatcher.finish();
        			}
        			mWatcher = new VideoViewWatcher(mVideoPlayer) 
        			{
        				public void onPositionChange(float flPercentageComplete) 
        				{
        					// Treats the value as a fraction: with a max of 1000, a value of 0.25
        					// gives progress 250.
        					int newPosition = (int) (sb.getMax() * flPercentageComplete);
        					sb.setProgress(newPosition);
        				}
        				public void onBufferChange(float flPercentageComplete)                
        				{
        					LogSystem.getLogger().info("Video buffer at " + flPercentageComplete);
       
        					// if we're not started and there's no preload percentage or 
        					// the percent buffered is greater than the preload percentage
        					if (!started && (preBufferPercent <= 0 || flPercentageComplete > preBufferPercent))   
        					{
        						// Set before posting to the UI thread, so later buffer updates
        						// take the else branch and playback is never started twice.
        						started = true;
        						VideoViewActivityNew.this.runOnUiThread(new Runnable() 
                				{
                					public void run() 
                					{
                						dialog.dismiss();
                						mVideoPlayer.start();
                						controlsOn();
                						// Shows the controls as playback begins and hides them
                						// after controlDisplayTime, which is 5000 ms.
                						scheduleControlsOff(controlDisplayTime);
                						btnPlay.setImageResource(R.drawable.control_pause);
                					}
                				});   
        					}
        					else 
        					{
        						// Shows progress toward the preload percentage, not toward the whole
        						// file: a buffer of 4 with a preload of 10 reads "Buffering... 40%".
        						final float percent = (flPercentageComplete / preBufferPercent) * 100.0f;
        						VideoViewActivityNew.this.runOnUiThread(new Runnable()
        						{
        							public void run() 
        							{
        								dialog.setMessage("Buffering... " + numberFormat.format(percent) + "%");
        							}
        						});
        					}
        			        // Runs on every update in both branches. Here the buffer value is
        			        // scaled from 0–100: with a max of 1000, a buffer of 40 sets the
        			        // secondary progress to 400.
        			        int newPosition = (int) (sb.getMax() * (flPercentageComplete / 100));
        			        sb.setSecondaryProgress(newPosition);
        				}
        			};
        			// The watcher is created and started only after preparation, so no position or
        			// buffer callbacks arrive before the video is ready.
        			mWatcher.start();
        		}
            });      
                  
            mVideoPlayer.setOnCompletionListener(new OnCompletionListener() 
            {
            	// Rewinds to the start and shows the play icon. Playback does not restart until
            	// the user taps play.
            	public void onCompletion(MediaPlayer mp) 
            	{
            		mVideoPlayer.seekTo(0);
            		btnPlay.setImageResource(R.drawable.control_play);
            	}
            });          
            
            mVideoPlayer.setOnTouchListener(new OnTouchListener() 
            {
            	public boolean onTouch(View v, MotionEvent event) 
            	{
            		// Only ACTION_DOWN shows the controls and restarts the hide timer. Returning
            		// false lets the VideoView still receive the event.
            		if (event.getAction() == MotionEvent.ACTION_DOWN) 
            		{
            			controlsOn();
            			scheduleControlsOff(controlDisplayTime);
            		}
            		return false;
            	}
            });            

            // Called after the error, prepared and completion listeners are attached, so
            // preparation reaches them.
            mVideoPlayer.setVideoURI(uri);
            
            sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
            {
            	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            	{
            	}
            	public void onStartTrackingTouch(SeekBar seekBar) 
            	{
            		// Stops the hide timer while the thumb is dragged. If the video is playing,
            		// the watcher is paused; onStopTrackingTouch unpauses it under the same check.
            		cancelControlsOff();
            		if (controlsOn) 
            		{
	    				if (mVideoPlayer.isPlaying()) {
	    					mWatcher.pause();
	    				}
            		}
            	}
            	public void onStopTrackingTouch(SeekBar seekBar) 
            	{
            		if (controlsOn) 
            		{

	        				int progress = seekBar.getProgress();
	        				// Maps the thumb to a time: progress 250 of 1000 on a 120000 ms video
	        				// gives 0.25 and a seek to 30000 ms.
	        				float percentage = (float) progress / (float) seekBar.getMax();
	        				int seekPosition = (int) (mVideoPlayer.getDuration() * percentage);
	        				mVideoPlayer.seekTo(seekPosition);
	            		if (mVideoPlayer.isPlaying()) 
	            		{
	            			mWatcher.unpause();
	            		}
	            		// The hide timer restarts only when the drag ends with the controls on. A
	            		// drag while the controls are off leaves the timer cancelled.
	            		scheduleControlsOff(controlDisplayTime);
            		}
            	}        	
            });

            
            
        }
        
        @Override
		protected void onDestroy() 
		{
			// Tears down in order: the watcher is finished, the timer is cancelled along with any
			// pending hide, playback is stopped, and the audio client is unbound.
			if (mWatcher != null) 
			{
				mWatcher.finish();
			}
			controlsOffTimer.cancel();
			if (mVideoPlayer != null) 
			{
				mVideoPlayer.stopPlayback();
			}
	        if (audioClient != null) 
	        {
	        	audioClient.unbind();
	        }
	        started = false;
	        super.onDestroy();
		}


        @Override
        protected void onPause() 
        {
        	// Pauses the video and shows the play icon. onResume does not restart playback; it
        	// only shows the controls.
        	if (mVideoPlayer != null) 
        	{
        		mVideoPlayer.pause();
        		btnPlay.setImageResource(R.drawable.control_play);
        	}
        	super.onPause();
        }
        
		@Override
		protected void onResume()
		{
			// Shows the controls on every resume and schedules them to hide after 5000 ms.
			controlsOn();
			scheduleControlsOff(controlDisplayTime);
			super.onResume();
		}       
        
        private final void cancelControlsOff() 
        {
        		// Cancelling a task that has already run or was already cancelled has no effect,
        		// so this is safe to call repeatedly.
        		if (controlsOffTask != null) 
        		{
        			controlsOffTask.cancel();
        		}
        }
        
        /**
         * Hides the controls after the given delay.
         * @param time delay in milliseconds
         */
        private final void scheduleControlsOff(int time) 
        {
        	// Cancels any earlier task so only one hide is pending. A fresh task is needed because
        	// a TimerTask cannot be scheduled twice.
        	cancelControlsOff();
        	controlsOffTask = new ControlsOffTask();
        	controlsOffTimer.schedule(controlsOffTask, time);
        }
        
        /**
         * Controls Off Task 
         */
        private final class ControlsOffTask extends TimerTask
        {
        	@Override
        	public void run() 
        	{
        		// The timer runs this on its own background thread, so the view changes are posted
        		// to the UI thread.
        		VideoViewActivityNew.this.runOnUiThread(new Runnable() 
        		{
        			public void run() {
        				controlsOff();
        			}
        		});	
        	}
        };        
        
        private final void controlsOn() {
        	// Fades both panels in only if they are currently hidden, so repeated calls do
        	// nothing.
        	if (!controlsOn) 
        	{
        		View controls = findViewById(R.id.video_controls_layout);
        		View nav = findViewById(R.id.video_top_levels);
        		viewOn(controls);
        		viewOn(nav);
        		controlsOn = true;
        	}
        }
    
        private final void controlsOff() 
        {
        	// Fades both panels out only if they are currently shown.
        	if (controlsOn) 
        	{
        		View controls = findViewById(R.id.video_controls_layout);
        		View nav = findViewById(R.id.video_top_levels);
        		viewOff(controls);
        		viewOff(nav);
        		controlsOn = false;
        	}
        }       
        
        private final void viewOn(View v) {
        	final View panel = v;
        	// Raises the panel above its siblings, such as the video, within its parent.
        	panel.getParent().bringChildToFront(panel);
        	// Get the built-in fade-in animation
        	Animation controller = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        	controller.reset();
        	controller.setAnimationListener(new AnimationListener() 
        	{
    			public void onAnimationStart(Animation animation) 
    			{
    				// Made visible at the start of the animation so the fade-in can be seen.
    				panel.setVisibility(View.VISIBLE);
    			}
    			public void onAnimationRepeat(Animation animation) {}
    			public void onAnimationEnd(Animation animation) {}
        	});
        	// Keeps the animation's final alpha after it ends.
        	controller.setFillAfter(true);
        	// Run the animation with this view (will call onAnimationStart in listener, above).
        	panel.startAnimation(controller);
        }
        
        private final void viewOff(View v) 
        {
        	final View panel = v;
        	// Get the built-in fade-out animation
        	Animation controller = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        	controller.reset();
        	controller.setAnimationListener(new AnimationListener() 
        	{
        		public void onAnimationStart(Animation animation) {}
        		public void onAnimationRepeat(Animation animation) {}
        		public void onAnimationEnd(Animation animation) 
        		{
        			// Set to GONE once the fade-out finishes, so the hidden panel takes no layout
        			// space or touches.
        			panel.setVisibility(View.GONE);	

        		}
        	});
        	controller.setFillAfter(true);
        	// Run the animation with this view (will call onAnimationEnd in listener, above, when done).
        	panel.startAnimation(controller);
        }        
    }
