/*
 * Checks the image cache on its own and through the cache system. It covers the index being kept
 * across a SystemManager destroy and create, least-recently-used reaping against a byte limit,
 * expiry by time-to-live with a background reaper that can be paused, and the skip of
 * PatchInputStream. Standalone caches come from cache(), which creates SystemManager first, and
 * are filled through stored(), which writes a chosen number of zero bytes into each entry's file.
 */
package com.cyvotra.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotra.android.Host;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.image.cache.ImageCache;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.image.cache.ImageCacheRefFactory;
import com.cyvotra.android.io.PatchInputStream;
import com.cyvotra.android.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The image cache, its time-to-live, byte limit, reaper and stored index. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void indexIsSavedWhenTheSystemsAreDestroyedAndRestoredWhenCreated() throws Exception {
        String url = "http://localhost:18089/media/festival.jpg";
        StubServer server = StubServer.standard().start();
        try {
            SystemManager.getInstance().onCreate(app);
            // The first load comes from the server and the load after restart from stored files;
            // the test expects these two distinct result codes exactly.
            assertEquals(0x01000001, Host.load(SystemManager.getInstance().getCacheSystem().getImageCache(), url));
            // onDestroy is where the index is saved, so it has to run while the entry is present.
            SystemManager.getInstance().onDestroy(app);
        } finally {
            server.stop();
        }
        SystemManager.getInstance().onCreate(app);
        ImageCache restored = SystemManager.getInstance().getCacheSystem().getImageCache();
        assertTrue(restored.keySet().contains(url));
        // the restored entry loads from its stored files, with the server gone
        assertEquals(0x01000011, Host.load(restored, url));
        assertTrue(restored.get(url).isDataLoaded(app));
    }

    /**
     * Builds a cache separate from the system's own; the ref factory is set before init so that
     * init works with refs of this cache.
     */
    private ImageCache cache() {
        SystemManager.getInstance().onCreate(app);
        ImageCache cache = new ImageCache(app);
        cache.setObjectFactory(new ImageCacheRefFactory(cache));
        cache.init(app);
        return cache;
    }

    /**
     * get creates the entry when it is absent and marks it used; the file then gets the given
     * number of zero bytes, which count toward the byte limit.
     */
    private ImageCacheRef stored(ImageCache cache, String url, int bytes) throws IOException {
        ImageCacheRef ref = cache.get(url);
        try (FileOutputStream out = new FileOutputStream(ref.getFile(app))) {
            out.write(new byte[bytes]);
        }
        return ref;
    }

    @Test
    public void reapingDropsTheLeastRecentlyUsedOverTheByteLimit() throws Exception {
        ImageCache cache = cache();
        // Worked case: three 100-byte entries make 300 bytes against a 250-byte limit. Getting a
        // again moves it after c, so b is the oldest, and removing it leaves 200 bytes, within the
        // limit.
        cache.setMaxCapacityBytes(250);
        ImageCacheRef a = stored(cache, "http://localhost/a.png", 100);
        ImageCacheRef b = stored(cache, "http://localhost/b.png", 100);
        stored(cache, "http://localhost/c.png", 100);
        cache.get("http://localhost/a.png");

        assertEquals(1, cache.reap());
        // keySet is in access order, oldest first: c, then the just-used a.
        assertEquals(Arrays.asList("http://localhost/c.png", "http://localhost/a.png"), new ArrayList<String>(cache.keySet()));
        assertFalse(b.getFile(app).exists());
        assertTrue(a.getFile(app).exists());
        // A second reap finds the total within the limit and removes nothing.
        assertEquals(0, cache.reap());
    }

    @Test
    public void entriesExpireAfterTheirTimeToLiveAndTheReaperRemovesThem() throws Exception {
        ImageCache cache = cache();
        // A TTL of zero makes an entry stale by its next get, which replaces it with a new ref and
        // deletes the old file.
        cache.setDefaultTTL(0);
        ImageCacheRef first = stored(cache, "http://localhost/old.png", 10);
        ImageCacheRef second = cache.get("http://localhost/old.png");
        assertNotSame(first, second);
        assertFalse(first.getFile(app).exists());

        // kept gets a 600000 ms, ten-minute TTL and gone a zero one, beside the expired old.png
        // entry.
        cache.setDefaultTTL(600000);
        stored(cache, "http://localhost/kept.png", 10);
        cache.setDefaultTTL(0);
        stored(cache, "http://localhost/gone.png", 10);
        // Pausing first lets the reap cycle drop to 20 ms while 200 ms pass with all three entries
        // still present, so a paused reaper removes nothing; after resume only kept remains.
        cache.pause();
        cache.setReapCycle(20);
        Thread.sleep(200);
        assertEquals(3, cache.keySet().size());
        cache.resume();
        Host.await(() -> cache.keySet().size() == 1, 5000);
        assertTrue(cache.keySet().contains("http://localhost/kept.png"));
    }

    @Test
    public void patchInputStreamSkipsAllThatIsAskedUnlessTheStreamEnds() throws Exception {
        // The wrapped stream's skip always returns 0. Worked case: skipping 4 of the 10 bytes
        // still reports 4, the next read gives byte 4, asking for 100 more skips only the 5 left,
        // and read then returns -1.
        byte[] data = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // a network stream that skips nothing
        FilterInputStream lazy = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        PatchInputStream in = new PatchInputStream(lazy);
        assertEquals(4, in.skip(4));
        assertEquals(4, in.read());
        assertEquals(5, in.skip(100));
        assertEquals(-1, in.read());
    }
}
