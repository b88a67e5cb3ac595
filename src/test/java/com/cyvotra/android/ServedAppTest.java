/*
 * Gives subclasses one stub server for all their tests: it is started before the first test and
 * stopped after the last. Tests may stop it and start a replacement through the shared static
 * field, so the field must hold a running server whenever a test ends.
 */
package com.cyvotra.android;

import android.app.Application;

import com.cyvotra.android.stub.StubServer;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** A test of the app with the replacement server up, as the app finds it on this machine. */
public abstract class ServedAppTest {

    protected static StubServer server;

    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.standard().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The URL of the configured section at the index that the dashboard uses. */
    protected static String section(int index) {
        // Copies the section map's keys into a list and picks one by position, so an index follows
        // the map's iteration order; with the standard config, index 9 is the regional section.
        return new ArrayList<String>(SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().keySet()).get(index);
    }
}
