/*
 * Runs a start-up check that prints and pictures the screen reached from the splash. It starts the
 * stub server, builds SplashActivity through Robolectric and lets Host.follow move on to the
 * activity the splash launches, within 15 seconds. It then walks the content view to list the
 * visible buttons and texts, lists the configured sections, and draws the decor view into a PNG.
 * The server is stopped in finally, so it stops even when a step throws.
 */
package com.cyvotra.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvotra.android.activity.SplashActivity;
import com.cyvotra.android.config.Section;
import com.cyvotra.android.stub.StubServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, with the replacement server up: DspApplication, then
 * SplashActivity, followed to the screen that it opens. Prints what that screen shows and saves a
 * picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.standard().start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Activity screen = Host.follow(splash, 15000);
            StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
            // The support action bar can be missing, so the title line is added only when the
            // screen is an ActionBarActivity that has one; otherwise getTitle would be called on
            // null.
            if (screen instanceof ActionBarActivity && ((ActionBarActivity) screen).getSupportActionBar() != null) {
                out.append("Action bar: ").append(((ActionBarActivity) screen).getSupportActionBar().getTitle()).append("\n");
            }
            describe(screen.findViewById(android.R.id.content), out, "");
            out.append("Sections from the config:");
            for (Section section : SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values()) {
                out.append(" [").append(section.getSectionName()).append(" (").append(section.getSectionType()).append(")]");
            }
            System.out.println(out);

            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and the class's NATIVE graphics
            // mode makes the drawing produce real pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, so the target folder must already
            // exist or the stream cannot be opened.
            try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Saved target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and skips a hidden view together with everything under it. It
     * writes one line for each ImageButton or TextView and passes the same indent to children, so
     * the output stays flat. Ids that are not positive print as an empty name, because only a real
     * resource id has an entry name.
     */
    private static void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof ImageButton) {
            out.append(indent).append("button ").append(id).append("\n");
        } else if (view instanceof TextView) {
            out.append(indent).append("text ").append(id).append(": ").append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }
}
