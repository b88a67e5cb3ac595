/*
 * Polls a VideoView on a daemon thread and reports the playback position, as a fraction of the
 * duration, and the buffer percentage to subclass callbacks, firing each only when its value
 * changes. Pausing makes the loop wait until unpause() or finish() wakes it.
 */
package com.cyvotra.android.media.video;

import android.widget.VideoView;

public abstract class VideoViewWatcher extends Thread
{
    private VideoView vv;
    private boolean running = true;
    private long sleepTime = 500;
    /**
     * -1 is outside any reading, so the first poll always fires a callback.
     */
    private int lastPosition = -1;
    private int length;
    private int lastBuffer = -1;
    private boolean paused = false;

    public VideoViewWatcher(VideoView vv) {
        this.vv = vv;
        // Captured once, here; position fractions divide by it, e.g. 30000 of 120000 gives 0.25.
        length = vv.getDuration();
        setDaemon(true);
    }

    public void run() {
        while(running) {
            if(vv.isPlaying()) {
                int current = vv.getCurrentPosition();

                if(lastPosition != current) {
                    onPositionChange((float) current/length);
                    lastPosition = current;
                }
            }

            int currentBuffer = vv.getBufferPercentage();

            if(lastBuffer != currentBuffer) {
                onBufferChange(currentBuffer);
                lastBuffer = currentBuffer;
            }

            // do the sleep...
            synchronized(this) {
                // Rechecked under the lock so that a finish() landing after the loop test is not
                // followed by a wait.
                if(!running) {
                    break;
                }
                try {
                    if(paused) {
                        wait();
                    }
                    else {
                        wait(sleepTime);
                    }
                }
                catch(InterruptedException e) {
                }
            }
        }
    }

    public abstract void onPositionChange(float pct);
    public abstract void onBufferChange(float pct);

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void unpause() {
        paused = false;
        notifyAll();
    }

    public final synchronized void finish() {
        running = false;
        notifyAll();
    }
}
