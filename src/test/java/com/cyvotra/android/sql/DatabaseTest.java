package com.cyvotra.android.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.DBException;
import com.cyvotra.android.feed.FeedEntryMerger;
import com.cyvotra.android.feed.FeedEntryPurger;
import com.cyvotra.android.feed.FeedManager;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.orm.MergeResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema scripts, SqlRunner's dependency checks, merging and purging entries. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Context used for the database path and for the merger and purger.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Set<String> names(SQLiteDatabase db, String sql) {
        Set<String> names = new HashSet<String>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    /**
     * Runs the ORM system's onCreate with the application before asking its helper for a writable
     * database. The upgrade test relies on this open picking up the dsp.db file it made by hand.
     */
    private static SQLiteDatabase openDatabase() throws Exception {
        SystemManager.getInstance().getORMSystem().onCreate(RuntimeEnvironment.getApplication());
        return SystemManager.getInstance().getORMSystem().getHelper().getWritableDatabase();
    }

    @Test
    public void newDatabaseIsCreatedFromTheCreateScript() throws Exception {
        // sqlite_master lists tables and indexes alike, which is why the index feed_entity_feed
        // can be checked in the same set as the three tables.
        Set<String> schema = names(openDatabase(), "SELECT name FROM sqlite_master");
        assertTrue(schema.containsAll(List.of("Feed", "Entity", "FeedEntity", "feed_entity_feed")));
    }

    @Test
    public void higherVersionRunsTheUpdateScript() throws Exception {
        // Builds the version 1 layout by hand: Entity has no category or playableMediaType column
        // and FeedEntity has no index, so the assertions below can only pass if the open upgraded
        // the file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dsp.db"), null);
        old.execSQL("CREATE TABLE Feed (id INTEGER PRIMARY KEY AUTOINCREMENT, feedId VARCHAR, title VARCHAR, url VARCHAR, baseUrl VARCHAR, lastUpdated VARCHAR, status INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE Entity (url VARCHAR PRIMARY KEY, link VARCHAR, title VARCHAR, content VARCHAR, summary VARCHAR, thumbnailUrl VARCHAR, imageUrl VARCHAR, pubdate VARCHAR, authorName VARCHAR, playableAudioUrl VARCHAR, playableVideoUrl VARCHAR, geoPointLat VARCHAR, geoPointLong VARCHAR, status INTEGER NOT NULL DEFAULT 0, dateCreated VARCHAR, dateModified VARCHAR)");
        old.execSQL("CREATE TABLE FeedEntity (feed_id INTEGER, entity_id VARCHAR)");
        // A version of 1, below the 2 asserted after the open, is what sends the open down the
        // update path. The handle is closed so that the helper opens the file afresh.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = openDatabase();
        assertEquals(2, db.getVersion());
        assertTrue(names(db, "PRAGMA table_info(Entity)").containsAll(List.of("category", "playableMediaType")));
        assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type = 'index'").contains("feed_entity_feed"));
    }

    /**
     * Ten dependency checks against table t, which the test fills with 1 and 2, and %s receives
     * one guarded insert per check. Traced, rows, first_is_one (only the first ordered row, 1 = 1,
     * is compared), no_b, count_gt_1 (2 > 1) and count_ge_2 hold. no_rows, count_lt_2, count_ne_2,
     * bool_gt (greaterthan on a bool) and update_check (count 2, not 0) do not.
     */
    private static final String CHECKS = "<statements>"
            + "<statement id='rows' dependent='true' mode='select' type='bool' condition='exists' result='true'>SELECT a FROM t WHERE a = 1</statement>"
            + "<statement id='no_rows' dependent='true' mode='select' type='bool' condition='exists' result='true'>SELECT a FROM t WHERE a = 9</statement>"
            + "<statement id='first_is_one' dependent='true' mode='select' type='bool' condition='equal' result='true'>SELECT a = 1 FROM t ORDER BY a</statement>"
            + "<statement id='no_b' dependent='true' mode='select' type='bool' condition='column_exists' column_name='b' result='false'>SELECT * FROM t</statement>"
            + "<statement id='count_gt_1' dependent='true' mode='select' type='integer' condition='greaterthan' result='1'>SELECT count(*) FROM t</statement>"
            + "<statement id='count_lt_2' dependent='true' mode='select' type='integer' condition='lessthan' result='2'>SELECT count(*) FROM t</statement>"
            + "<statement id='count_ge_2' dependent='true' mode='select' type='integer' condition='greaterthanequal' result='2'>SELECT count(*) FROM t</statement>"
            + "<statement id='count_ne_2' dependent='true' mode='select' type='integer' condition='notequal' result='2'>SELECT count(*) FROM t</statement>"
            + "<statement id='bool_gt' dependent='true' mode='select' type='bool' condition='greaterthan' result='true'>SELECT count(*) FROM t</statement>"
            + "<statement id='update_check' dependent='true' mode='update' type='integer' condition='equal' result='0'>SELECT count(*) FROM t</statement>"
            + "%s</statements>";

    /**
     * Inserts the check's own name into ran, so the set read back after the run names exactly the
     * statements whose dependency held.
     */
    private static String guarded(String check) {
        return "<statement id='run_" + check + "' depends='" + check + "' mode='insert'>INSERT INTO ran VALUES ('" + check + "')</statement>";
    }

    @Test
    public void statementsRunOnlyWhenTheirDependencyHolds() throws Exception {
        // An in-memory database apart from the app's dsp.db, so these scripts touch nothing else.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a INTEGER)");
        db.execSQL("INSERT INTO t VALUES (1)");
        db.execSQL("INSERT INTO t VALUES (2)");
        db.execSQL("CREATE TABLE ran (name VARCHAR)");
        StringBuilder body = new StringBuilder();
        // unknown names no statement in the script, and the expected set shows that a missing
        // dependency lets its statement run.
        for (String check : List.of("rows", "no_rows", "first_is_one", "no_b", "count_gt_1", "count_lt_2", "count_ge_2", "count_ne_2", "bool_gt", "update_check", "unknown")) {
            body.append(guarded(check));
        }
        // The body holds no percent sign, so String.format fills only the single %s.
        SqlScript script = SqlScript.loadScript(new ByteArrayInputStream(String.format(CHECKS, body).getBytes("UTF-8")));

        int processed = new SqlLiteRunner(db, "checks").execute(script.getStatements(), true);

        Set<String> ran = names(db, "SELECT name FROM ran");
        assertEquals(Set.of("rows", "first_is_one", "no_b", "count_gt_1", "count_ge_2", "unknown"), ran);
        // Six counts only the guarded inserts that ran: neither the ten checks nor the five
        // skipped inserts add to it.
        assertEquals(6, processed);
    }

    @Test
    public void failingStatementStopsTheRunOnlyWithFailOnError() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE ran (name VARCHAR)");
        // bad fails because the table missing does not exist. good comes after it, so whether good
        // ran shows whether the run went on.
        SqlScript script = SqlScript.loadScript(new ByteArrayInputStream(("<statements>"
                + "<statement id='bad' mode='update'>ALTER TABLE missing ADD COLUMN x VARCHAR</statement>"
                + "<statement id='good' mode='insert'>INSERT INTO ran VALUES ('good')</statement></statements>").getBytes("UTF-8")));
        try {
            // With true, the DBException stops the run before good, as the empty ran table then
            // shows.
            new SqlLiteRunner(db, "bad").execute(script.getStatements(), true);
            fail("a failing statement must stop the run");
        } catch (DBException expected) {
            assertEquals(0, names(db, "SELECT name FROM ran").size());
        }
        // With false, the failure is passed over and good runs, and the result of 1 leaves the
        // failed statement out of the count.
        assertEquals(1, new SqlLiteRunner(db, "bad").execute(script.getStatements(), false));
        assertEquals(Set.of("good"), names(db, "SELECT name FROM ran"));
    }

    /**
     * Entries for the half-open range from to to − 1. Their URLs differ only by index, so
     * overlapping ranges share entries: 29 is in both 0..30 and 29..31.
     */
    private static List<Entity> entries(int from, int to) {
        List<Entity> entries = new ArrayList<Entity>();
        for (int i = from; i < to; i++) {
            Entity e = new Entity();
            e.setUrl("http://localhost/e/" + i);
            e.setTitle("Entry " + i);
            e.setContent("");
            entries.add(e);
        }
        return entries;
    }

    @Test
    public void mergeInsertsUpdatesAndSoftDeletesKeepingTwentyFive() throws Exception {
        openDatabase();
        Feed feed = new Feed();
        feed.setUrl("http://localhost/feed");
        FeedManager.getInstance().getFeedDao().create(feed);
        assertEquals(30, new FeedEntryMerger(app, feed).merge(entries(0, 30), null).created);

        // Of 29 and 30, 30 is new and 29 is already stored, giving created 1 and updated 1. The
        // feed now has 31 entries, and keeping 25 leaves 31 − 25 = 6 deleted, which is also how
        // many loadByFeed no longer returns.
        MergeResult result = new FeedEntryMerger(app, feed).merge(entries(29, 31), null);

        assertEquals(1, result.created);
        assertEquals(1, result.updated);
        assertEquals(6, result.deleted);
        assertEquals(25, FeedManager.getInstance().loadByFeed(feed).size());
    }

    @Test
    public void purgerRemovesSoftDeletedEntriesPastMaxEntries() throws Exception {
        openDatabase();
        Feed feed = new Feed();
        feed.setUrl("http://localhost/feed");
        FeedManager.getInstance().getFeedDao().create(feed);
        new FeedEntryMerger(app, feed).merge(entries(0, 30), null);
        // 31 entries against the 25 kept leave 6 marked deleted, which the status = 1 query below
        // counts.
        new FeedEntryMerger(app, feed).merge(entries(30, 31), null);

        // purge(10) removes nothing, since 6 ≤ 10. purge(3) removes 6 − 3 = 3, leaving 3 rows with
        // status 1 and 31 − 3 = 28 FeedEntity links.
        assertEquals(0, new FeedEntryPurger(app).purge(10));
        assertEquals(3, new FeedEntryPurger(app).purge(3));
        SQLiteDatabase db = SystemManager.getInstance().getORMSystem().getHelper().getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT count(*) FROM Entity WHERE status = 1", null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
        try (Cursor c = db.rawQuery("SELECT count(*) FROM FeedEntity", null)) {
            c.moveToFirst();
            assertEquals(28, c.getInt(0));
        }
    }
}
