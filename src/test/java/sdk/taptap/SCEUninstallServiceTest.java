/*
 * Robolectric tests of an uninstall service, driven through its ISCEManager binder as a client
 * would drive it. They check four things: binding hands SDL a context; uninstalling deletes the
 * game folder and reports progress then a result; uninstalling is refused while
 * TaptapLauncher.willModifyVersion is set; and size reports arrive as maps of longs. Every
 * callback pushes what it hears onto one queue, which the tests read in order. Each callback also
 * parks so that a second call lands during a broadcast.
 */
package sdk.taptap;

import static org.junit.Assert.*;

import android.app.Service;
import android.content.Intent;

import com.sdk.taptap.TaptapLauncher;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCEUninstallServiceTest {
    /**
     * next() waits up to 5 s and returns null on timeout, so a missing callback fails as a
     * mismatched assertion rather than hanging the test.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private SCEUninstallService service;
    private ISCEManager manager;

    @Before
    public void bind() {
        // The flag and the SDL context are static and outlive a test, so both are reset before the
        // service is set up.
        TaptapLauncher.willModifyVersion.set(false);
        SDL.setContext(null);
        service = Robolectric.setupService(SCEUninstallService.class);
        manager = ISCEManager.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Builds files/<appId>/data/pak of zero bytes, so game("b", 5000) is expected to report 5000L.
     */
    private File game(String appId, int bytes) throws Exception {
        File dir = new File(service.getFileDirAbs(), appId);
        new File(dir, "data").mkdirs();
        Files.write(new File(dir, "data/pak").toPath(), new byte[bytes]);
        return dir;
    }

    // Holds each broadcast open a while for another to overlap.
    private void hear(Object o) {
        heard.add(o);
        LockSupport.parkNanos(300_000_000);
    }

    private ISCEUninstallCallback uninstallCallback() {
        return new ISCEUninstallCallback.Stub() {
            @Override
            public void onProgress(String appid, int state, int ratio) {
                // The state argument is dropped, so "g1 0" means ratio 0 for g1.
                hear(appid + " " + ratio);
            }

            @Override
            public void onResult(String appid, boolean success, String errstr) {
                // An empty errstr leaves a trailing space, as in "g1 true ".
                hear(appid + " " + success + " " + errstr);
            }
        };
    }

    private ISCEGameSizeCallback sizeCallback() {
        return new ISCEGameSizeCallback.Stub() {
            @Override
            public void onGameSizeResult(Map map) {
                hear(map);
            }
        };
    }

    private Object next() throws Exception {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    private void awaitFlagCleared() throws Exception {
        // Polls every 10 ms, up to 500 times (about 5 s), so the flag may clear a little after the
        // result callback and the test still passes.
        for (int i = 0; i < 500 && TaptapLauncher.willModifyVersion.get(); i++) Thread.sleep(10);
        assertFalse(TaptapLauncher.willModifyVersion.get());
    }

    @Test
    public void bindIsDeclaredAndHandsSdlTheApplicationContextOnce() {
        Intent intent = new Intent(service, SCEUninstallService.class);
        assertNotNull(service.getPackageManager().resolveService(intent, 0));
        assertSame(service.getApplicationContext(), SDL.getContext());
        SDL.setContext(service);
        assertNotNull(service.onBind(intent));
        assertSame(service, SDL.getContext());
    }

    @Test
    public void uninstallRemovesTheGameOnceAndClearsTheFlag() throws Exception {
        File dir = game("g1", 10);
        manager.uninstallGame("g1", uninstallCallback());
        assertEquals("g1 0", next());
        assertEquals("g1 100", next());
        assertEquals("g1 true ", next());
        awaitFlagCleared();
        assertFalse(dir.exists());
        // The folder is gone now, so the same id must fail with "game not installed" and still
        // leave the flag cleared.
        manager.uninstallGame("g1", uninstallCallback());
        assertEquals("g1 false game not installed", next());
        awaitFlagCleared();
    }

    @Test
    public void uninstallIsRefusedWhileTheGameRuns() throws Exception {
        File dir = game("g1", 10);
        // Setting the flag stands for a running game; the refusal must neither clear it nor delete
        // the folder.
        TaptapLauncher.willModifyVersion.set(true);
        service.uninstallCbs.register(uninstallCallback());
        new Thread(() -> service.onProgress("g0", 0, 50)).start();
        assertEquals("g0 50", next());
        manager.uninstallGame("g1", uninstallCallback()); // while that broadcast is in flight
        assertEquals("g1 false game running", next());
        assertTrue(TaptapLauncher.willModifyVersion.get());
        assertTrue(dir.exists());
    }

    @Test
    public void gameSizesComeBackAsLongs() throws Exception {
        game("a", 3);
        game("b", 5000);
        manager.getGameSize(Arrays.asList("a", "b"), sizeCallback());
        // Even 3 must arrive as 3L, since Integer 3 does not equal Long 3 in map equality.
        assertEquals(Map.of("a", 3L, "b", 5000L), next());
    }

    @Test
    public void gameSizeJsonIsTruncatedOrDropped() throws Exception {
        service.gamesizeCbs.register(sizeCallback());
        new Thread(() -> service.onGameSize("{\"b\":1}")).start();
        assertEquals(Map.of("b", 1L), next());
        // A truncated document and a non-numeric value produce no callback, while 2.7 is cut to 2;
        // the poll at 149 confirms nothing else was heard.
        service.onGameSize("{\"a\":"); // while that broadcast is in flight
        service.onGameSize("{\"a\":\"big\"}");
        service.onGameSize("{\"a\":2.7}");
        assertEquals(Map.of("a", 2L), next());
        assertNull(heard.poll());
    }

    @Test
    public void engineCallsReadTheFilesFolderAndCommandLine() {
        assertEquals(service.getFilesDir().getAbsolutePath(), service.getFileDirAbs());
        assertEquals(com.github.welnerix.BuildConfig.COMMAND_LINE, service.getCommandLine());
        // START_STICKY is returned even with a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
