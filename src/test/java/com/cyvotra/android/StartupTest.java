/*
 * Drives the app's start-up paths and dashboard through Robolectric against the stub server from
 * ServedAppTest. It covers the splash and its timing, the live config cache and its asset
 * fallback, the saved home section, login routing and failures, the dashboard buttons and menu,
 * and device registration. Most tests build an activity and then use Host.follow, Host.start or
 * Host.await to let background work finish before checking started intents, preferences, logs or
 * dialogs. Tests that stop the server always start a new one in finally, because later tests and
 * the class teardown use the shared field.
 */
package com.cyvotra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotra.android.activity.AboutUsActivity;
import com.cyvotra.android.activity.DashboardActivity;
import com.cyvotra.android.activity.EmptyActivity;
import com.cyvotra.android.activity.FrontPageActivity;
import com.cyvotra.android.activity.MainActivity;
import com.cyvotra.android.activity.SplashActivity;
import com.cyvotra.android.config.AppConfig;
import com.cyvotra.android.login.LoginActivity;
import com.cyvotra.android.stub.StubServer;
import com.cyvotra.android.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start, dashboard, menu, device registration, login, plain screens. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends ServedAppTest {

    /**
     * Reads the config through the SystemManager singleton on every call, so a test sees whatever
     * the config system holds after an onDestroy and onCreate cycle.
     */
    private static AppConfig config() {
        return SystemManager.getInstance().getConfigSystem().getAppConfig();
    }

    @Test
    public void startShowsTheSplashWhileTheHomeFeedLoadsThenTheDashboard() throws Exception {
        // The time is taken before the splash is built, so the elapsed check covers its whole
        // stay: the splash must last at least 1500 ms even though the stub answers quickly.
        long started = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first child of the splash layout shows the name from the bundled config; the live
        // config loaded later renames the app.
        TextView name = (TextView) ((ViewGroup) shadowOf(splash).getContentView()).getChildAt(0);
        assertEquals("Cyvotra News", name.getText().toString());

        Activity next = Host.follow(splash, 15000);

        assertTrue(next instanceof DashboardActivity);
        assertTrue(System.currentTimeMillis() - started >= 1500);
        assertEquals("Cyvotra News Live", config().getAppName());
        String home = config().getHomeSection().getUrl();
        // The home feed must already be in the feed store when the dashboard opens, holding the
        // four entries the stub serves for it.
        assertEquals(4, SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(home).getEntries().size());

        // The next start finds the home feed stored: the splash moves on when that load completes.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.follow(splash, 15000) instanceof DashboardActivity);
        // callbackComplete is private, so it is read by reflection to confirm that the second
        // splash finished through the completed load.
        Field preloaded = SplashActivity.class.getDeclaredField("callbackComplete");
        preloaded.setAccessible(true);
        assertTrue(preloaded.getBoolean(splash));
    }

    @Test
    public void splashLeavesAtItsMaximumWhenTheHomeFeedCannotLoad() throws Exception {
        // With the server down the home feed cannot load, so the splash is expected to wait out
        // its 5000 ms maximum; the 10000 ms follow limit leaves room for that.
        server.stop();
        try {
            long started = System.currentTimeMillis();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(Host.follow(splash, 10000) instanceof DashboardActivity);
            assertTrue(System.currentTimeMillis() - started >= 5000);
        } finally {
            // A new server replaces the stopped one, so the remaining tests and the class teardown
            // find a running instance.
            server = StubServer.standard().start();
        }
    }

    @Test
    public void liveConfigIsCachedAndFallsBackToTheAsset() throws Exception {
        // The live config fetched while the app starts is expected to be cached under this name in
        // the files directory.
        File cached = new File(app.getFilesDir(), "config.json");
        assertTrue(cached.exists());
        // a module without an icon is a section all the same
        JSONObject json = new JSONObject(new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        json.getJSONArray("modules").getJSONObject(1).getJSONObject("fields").remove("icon");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
        // Backdating by one minute gives a timestamp that can be compared exactly later; rewriting
        // the cache would move it to the current time.
        long written = System.currentTimeMillis() - 60000;
        assertTrue(cached.setLastModified(written));
        // With the server stopped, the live config can only come from the cached file.
        server.stop();
        try {
            // onDestroy followed by onCreate reloads the config system in place, which is how
            // these tests make it read the cache again.
            SystemManager.getInstance().getConfigSystem().onDestroy(app);
            SystemManager.getInstance().getConfigSystem().onCreate(app);
            assertEquals("Cyvotra News Live", config().getAppName());
            assertEquals(10, config().getSections().size());
            // read from the cache, which keeps its age
            assertEquals(written, cached.lastModified());

            // With neither cache nor server, the reload falls back to the config asset bundled in
            // the app, which carries the shorter name.
            assertTrue(cached.delete());
            SystemManager.getInstance().getConfigSystem().onDestroy(app);
            SystemManager.getInstance().getConfigSystem().onCreate(app);
            assertEquals("Cyvotra News", config().getAppName());
            // the default is not cached in place of a live config
            assertFalse(cached.exists());
        } finally {
            server = StubServer.standard().start();
        }
    }

    @Test
    public void savedHomeSectionBecomesTheHomeSection() throws Exception {
        // Index 9 is the regional section, the one the dashboard dialog test opens as Regional
        // News.
        String regional = section(9);
        // commit writes at once, so the splash built next reads the saved value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_homesection", regional).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The home section has already switched once the splash is set up, before its feed load
        // finishes.
        assertEquals(regional, config().getHomeSection().getUrl());
        Host.follow(splash, 15000);
        // A stored feed for the saved URL shows that the splash loaded that section.
        assertNotNull(SystemManager.getInstance().getFeedSystem().getFeedStore().getFeedShallow(regional));
    }

    @Test
    public void loginConfigOpensTheLoginScreenAndNoSplashGoesStraightOn() throws Exception {
        // a live config cached within config.max.life, asking for a login and giving no splash page
        JSONObject json = new JSONObject(IOUtils.read(app.getAssets().open("config.json")));
        json.getJSONObject("configuration").put("login", true);
        json.getJSONObject("application").put("splash_url", "");
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "config.json"))) {
            out.write(json.toString().getBytes("UTF-8"));
        }
        // The config system is torn down, so the next load reads this file instead of the config
        // already in memory.
        SystemManager.getInstance().getConfigSystem().onDestroy(app);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The started intent is checked straight after setup, with no follow or wait, so without a
        // splash page the login screen must be started at once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login URL travels in the UiExtra.URL extra, the same key the login helper below
        // uses.
        assertEquals("http://localhost:18089/login", next.getStringExtra("com.cyvotra.android.UiExtra.URL"));
    }

    @Test
    public void dashboardButtonsAndDialogsOpenTheirSectionsAndReportThem() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The three arrays are parallel: each button id is paired with a section index and the
        // label expected in the analytics log, and the jago button reports as Falak.
        int[] buttons = {R.id.sampadakiy, R.id.bodhchitra, R.id.ppdr, R.id.sadhana, R.id.jago, R.id.soochana};
        int[] indices = {1, 4, 5, 6, 7, 8};
        String[] labels = {"Sampadakiy", "Bodhchitra", "PPDr", "Sadhana", "Falak", "Soochana"};
        for (int i = 0; i < buttons.length; i++) {
            dash.findViewById(buttons[i]).performClick();
            assertOpened(dash, section(indices[i]), labels[i]);
        }
        // Each dialog button is clicked twice, and i % 2 picks item 0 and then item 1 of its list,
        // so sadbatmya opens sections 0 and 9 and lekh opens 2 and 3.
        int[] dialogs = {R.id.sadbatmya, R.id.sadbatmya, R.id.lekh, R.id.lekh};
        int[] dialogIndices = {0, 9, 2, 3};
        String[] dialogLabels = {"National News", "Regional News", "Lekh", "Chaukati"};
        for (int i = 0; i < dialogs.length; i++) {
            dash.findViewById(dialogs[i]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i % 2);
            assertOpened(dash, section(dialogIndices[i]), dialogLabels[i]);
        }
    }

    /**
     * Takes the next started intent, so each click must be checked before the next one. The intent
     * must target MainActivity with the section URL in the plain URL extra. Every GAv3 log line is
     * then scanned for one containing the label as its el parameter, and the label is the
     * assertion message, so a failure names the missing report.
     */
    private static void assertOpened(Activity dash, String url, String label) {
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("URL"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) {
            reported |= item.msg.contains("&el=" + label);
        }
        assertTrue(label, reported);
    }

    @Test
    public void menuOpensAboutFirstPageMarketAndShare() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // clickMenuItem runs the activity's menu handler, and Host.start then creates the activity
        // from the started intent so that its WebView content can be read.
        shadowOf(dash).clickMenuItem(R.id.menu_about);
        Activity about = Host.start(shadowOf(dash).getNextStartedActivity());
        assertTrue(about instanceof AboutUsActivity);
        String page = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<style>body { font-family: sans-serif;"));
        assertTrue(page.contains(app.getResources().getStringArray(R.array.about_us)[0]));

        shadowOf(dash).clickMenuItem(R.id.menu_firstpage);
        assertEquals(FrontPageActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        // checkActivities(true) makes starting an intent that nothing resolves fail, so the rate
        // item cannot open the market and shows its toast instead.
        shadowOf(app).checkActivities(true);
        shadowOf(dash).clickMenuItem(R.id.menu_rate);
        assertNull(shadowOf(dash).getNextStartedActivity());
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        // A browser is registered before this item, so its web intent has an activity to resolve
        // to while checks are on.
        Host.installBrowser(app);
        shadowOf(dash).clickMenuItem(R.id.menu_moreapps);
        assertEquals("http://play.google.com/store/search?q=pub:Sample Publisher", shadowOf(dash).getNextStartedActivity().getDataString());

        // With checks off, the share chooser intent is recorded without needing an activity that
        // resolves it.
        shadowOf(app).checkActivities(false);
        shadowOf(dash).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cyvotra.android"));
    }

    @Test
    public void registrationIsReportedOnceAndStoredAfterSuccess() throws Exception {
        // The stub server records registrations in this file, and deleting it first means any
        // content comes from this test.
        File registrations = new File(server.getStore(), "registrations.txt");
        registrations.delete();
        Robolectric.buildActivity(DashboardActivity.class).setup();

        // Registration state lives in the MainActivity preferences: the id and the app version it
        // was registered for.
        SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        Host.await(() -> prefs.contains("registration_id"), 10000);
        String regid = prefs.getString("registration_id", null);
        assertEquals(1, prefs.getInt("appVersion", 0));
        // A record starts with the id, the package and the version, separated by tabs; the rest of
        // the line is not checked.
        assertTrue(new String(Files.readAllBytes(registrations.toPath()), "UTF-8").startsWith(regid + "\tcom.cyvotra.android\t1\t"));

        // the stored id of this version is not sent again
        assertTrue(registrations.delete());
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The sleep and the immediate Host.await give a repeated registration the chance to reach
        // the server before the file's absence is checked.
        Thread.sleep(500);
        Host.await(() -> true, 0);
        assertFalse(registrations.exists());
    }

    @Test
    public void registrationRetriesUntilTheBackendAnswers() throws Exception {
        server.stop();
        try {
            // While the server is down no id can be stored; a server started afterwards must lead
            // to a stored id within ten seconds, so registration has to keep trying.
            Robolectric.buildActivity(DashboardActivity.class).setup();
            Thread.sleep(1000);
            SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            assertFalse(prefs.contains("registration_id"));
            server = StubServer.standard().start();
            Host.await(() -> prefs.contains("registration_id"), 10000);
        } finally {
            // Stopping and starting in finally leaves exactly one running server whether or not
            // the server inside the try started.
            server.stop();
            server = StubServer.standard().start();
        }
    }

    /**
     * Builds the login screen for a given endpoint through the URL extra the splash sets, then
     * fills both fields after setup, so the button state reflects their text.
     */
    private LoginActivity login(String url, String username, String password) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("com.cyvotra.android.UiExtra.URL", url);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void loginButtonNeedsTextInBothFields() {
        LoginActivity login = login("http://localhost:18089/login", "", "");
        Button button = (Button) login.findViewById(R.id.login_button);
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.username)).setText("reader");
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.password)).setText("   ");
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.password)).setText("news2026");
        assertTrue(button.isEnabled());
    }

    @Test
    public void goodCredentialsOpenTheHomeSection() throws Exception {
        LoginActivity login = login("http://localhost:18089/login", "reader", "news2026");
        login.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        // The one-element array keeps the intent the lambda took, because getNextStartedActivity
        // removes it and a captured local must be effectively final.
        Host.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(config().getHomeSection().getUrl(), next[0].getStringExtra("URL"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachLoginFailureShowsItsMessage() throws Exception {
        LoginActivity bad = assertLoginFails(login("http://localhost:18089/login", "reader", "wrong"), R.string.err_login_invalid_username_or_password);
        // A rejected password clears the password field, while a server error further down leaves
        // it as typed.
        assertEquals("", ((EditText) bad.findViewById(R.id.password)).getText().toString());
        // a later failure of another kind on the same screen shows its own message
        server.stop();
        try {
            ((EditText) bad.findViewById(R.id.password)).setText("news2026");
            assertLoginFails(bad, R.string.err_login_general);
        } finally {
            server = StubServer.standard().start();
        }
        // A missing path and a feed URL, neither of which answers as a login, both give the server
        // error message.
        LoginActivity missing = assertLoginFails(login("http://localhost:18089/nosuch", "reader", "wrong"), R.string.err_login_server);
        assertEquals("wrong", ((EditText) missing.findViewById(R.id.password)).getText().toString());
        assertLoginFails(login("http://localhost:18089/feed?name=national", "reader", "wrong"), R.string.err_login_server);
    }

    /**
     * Clicks login and waits until the latest alert dialog is showing the expected message;
     * checking the text inside the wait passes over a dialog from an earlier failure. The dialog
     * is then dismissed, so the next failure's dialog becomes the latest.
     */
    private LoginActivity assertLoginFails(LoginActivity login, int message) {
        login.findViewById(R.id.login_button).performClick();
        AlertDialog[] dialog = new AlertDialog[1];
        Host.await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && app.getString(message).equals(shadowOf(dialog[0]).getMessage().toString()), 10000);
        dialog[0].dismiss();
        return login;
    }

    @Test
    public void plainScreensShowTheirLayouts() {
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) shadowOf(empty).getContentView()).getChildCount());
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        TextView name = (TextView) ((ViewGroup) shadowOf(front).getContentView()).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), name.getText().toString());
    }
}
