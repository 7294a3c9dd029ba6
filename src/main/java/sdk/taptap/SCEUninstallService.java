/*
 * Bound service that lets other processes uninstall games and query their on-disk sizes through
 * the SCEGame native library. A client calls uninstallGame or getGameSize on the binder returned
 * by onBind. Each call registers the client's callback and starts a background thread that calls a
 * native method. The public onProgress, onResult and onGameSize methods broadcast to the
 * registered callbacks; no Java code shown here calls them. Uninstall shares the willModifyVersion
 * flag in TaptapLauncher and is refused while that flag is already set.
 */
package sdk.taptap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.github.welnerix.BuildConfig;
import com.sdk.taptap.TaptapLauncher;
import com.tds.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.libsdl.app.SDL;

public class SCEUninstallService extends Service {
    String TAG = "SCEUninstallService";
    /**
     * Callbacks are registered per request and unregistered after the native call, so a broadcast
     * reaches every client with a request in flight.
     */
    RemoteCallbackList<ISCEUninstallCallback> uninstallCbs = new RemoteCallbackList<>();
    RemoteCallbackList<ISCEGameSizeCallback> gamesizeCbs = new RemoteCallbackList<>();

    public native void uninstall(String appid);

    public native void queryGameSize(String appids);

    // Forwards uninstall progress to every registered callback
    public synchronized void onProgress(String appid, int state, int ratio) {
        int n = uninstallCbs.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try {
                uninstallCbs.getBroadcastItem(i).onProgress(appid, state, ratio);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
        uninstallCbs.finishBroadcast();
    }

    // Forwards the uninstall result to every registered callback
    public synchronized void onResult(String appid, boolean success, String errstr) {
        int n = uninstallCbs.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try {
                uninstallCbs.getBroadcastItem(i).onResult(appid, success, errstr);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
        uninstallCbs.finishBroadcast();
    }

    /**
     * Parses a JSON object that maps app id to size. Gson reads numbers into a raw HashMap as
     * Double, so each value is truncated to long: {"a":1024} gives a→1024L. Any exception, such as
     * from malformed JSON, is caught and logged, and then no callback fires.
     */
    public synchronized void onGameSize(String jsstr) {
        try {
            Gson gson = new Gson();
            Map<String, Double> jsmap = gson.fromJson(jsstr, HashMap.class);
            Map<String, Long> map = new HashMap<>();
            for (Map.Entry<String, Double> item : jsmap.entrySet()) {
                map.put(item.getKey(), item.getValue().longValue());
            }
            int n = gamesizeCbs.beginBroadcast();
            for (int i = 0; i < n; ++i) {
                try {
                    gamesizeCbs.getBroadcastItem(i).onGameSizeResult(map);
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            }
            gamesizeCbs.finishBroadcast();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Load the native library and give SDL a context before calling into it
        System.loadLibrary("SCEGame");
        // setupJNI and setContext run only when no context is set yet, so binding again does not
        // redo them.
        if (SDL.getContext() == null) {
            SDL.setupJNI();
            SDL.setContext(this.getApplicationContext());
        }

        return new ISCEManager.Stub() {
            @Override
            public void uninstallGame(String appId, ISCEUninstallCallback callback) throws RemoteException {
                uninstallCbs.register(callback);
                // getAndSet reads and sets the flag in one atomic step. If it was already true,
                // the request fails at once with "game running" and no thread is started.
                boolean running = TaptapLauncher.willModifyVersion.getAndSet(true);
                if (running) {
                    // onResult broadcasts to every registered uninstall callback, not only to this
                    // caller.
                    onResult(appId, false, "game running");
                    uninstallCbs.unregister(callback);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            uninstall(appId);
                            uninstallCbs.unregister(callback);
                        } catch (Exception ex) {
                            // just ignore
                        } finally {
                            // Clearing the flag in finally means an uninstall that throws does not
                            // block later ones.
                            TaptapLauncher.willModifyVersion.set(false);
                        }
                    }
                }).start();
            }

            @Override
            public void getGameSize(List<String> appIds, ISCEGameSizeCallback callback) throws RemoteException {
                gamesizeCbs.register(callback);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // App ids reach native code as a JSON array string, e.g. ["a","b"].
                        String json = new Gson().toJson(appIds);
                        queryGameSize(json);
                        gamesizeCbs.unregister(callback);
                    }
                }).start();
            }
        };
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public String getFileDirAbs() {
        return this.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public String getCommandLine()
    {
        return BuildConfig.COMMAND_LINE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
