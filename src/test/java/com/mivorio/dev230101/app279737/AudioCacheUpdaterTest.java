/*
 * Tests the AudioCacheUpdater service under Robolectric by starting it with intents and recording
 * the local broadcasts it sends back. Each run builds and starts a new service, lets its worker
 * looper finish and then the main looper, so the replies arrive in order. The tests check the
 * reply actions and extras and the files left in the app's files directory. The cancel test blocks
 * the worker on a named pipe, so the cancel arrives in the middle of a load or a save.
 */
package com.mivorio.dev230101.app279737;

import static com.mivorio.dev230101.app279737.AudioCacheUpdater.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheUpdaterTest {
    /**
     * JUnit makes a new instance for each test, so these lists start empty in each one.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> replies = new ArrayList<>();
    private final List<String> replyActions = new ArrayList<>();

    /**
     * Registered before any service runs, so no reply is missed.
     */
    @Before
    public void listenForReplies() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_SAVED);
        filter.addAction(BROADCAST_ERROR);
        filter.addAction(BROADCAST_CANCELLED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                replies.add(intent);
                replyActions.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Null extras are allowed here, which the error test uses.
     */
    private Intent request(String fileName, String key, String path) {
        return new Intent(context, AudioCacheUpdater.class)
                .setAction(ACTION_SET_DOWNLOADED)
                .putExtra(EXTRA_AUDIO_CACHE_FILENAME, fileName)
                .putExtra(EXTRA_KEY, key)
                .putExtra(EXTRA_PATH, path);
    }

    /** Waits for the worker thread to handle what was started, then delivers the replies. */
    private static void finish(AudioCacheUpdater service) {
        // The worker looper is read by reflection from the service's field. It runs first so its
        // broadcasts are sent, and the main looper then delivers them to the receiver.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void run(Intent request) {
        finish(Robolectric.buildService(AudioCacheUpdater.class, request).create().startCommand(0, 1).get());
    }

    @Test
    public void setDownloadedSavesTheEntryAndRepliesSaved() throws Exception {
        run(request("cache.json", "song1", "/music/song1.mp3"));
        assertEquals(Arrays.asList(BROADCAST_SAVED), replyActions);
        Intent reply = replies.get(0);
        assertEquals("cache.json", reply.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME));
        assertEquals("song1", reply.getStringExtra(EXTRA_KEY));
        assertEquals("/music/song1.mp3", reply.getStringExtra(EXTRA_PATH));

        // A new service with the same file name: song1 being still in the saved file shows the
        // second run loaded the first entry before adding song2.
        run(request("cache.json", "song2", "/music/song2.mp3"));
        JSONObject saved = new JSONObject(new String(
                Files.readAllBytes(context.getFileStreamPath("cache.json").toPath()), StandardCharsets.UTF_8));
        JSONObject first = saved.getJSONObject("song1");
        assertEquals("/music/song1.mp3", first.getString("localPath"));
        assertTrue(first.getBoolean("local"));
        assertEquals("DOWNLOADED", first.getString("status"));
        assertEquals("/music/song2.mp3", saved.getJSONObject("song2").getString("localPath"));
    }

    @Test
    public void aMissingOrEmptyExtraRepliesErrorAndWritesNothing() {
        run(request(null, "song1", "/music/song1.mp3"));
        run(request("cache.json", "", "/music/song1.mp3"));
        run(request("cache.json", "song1", null));
        assertEquals(Arrays.asList(BROADCAST_ERROR, BROADCAST_ERROR, BROADCAST_ERROR), replyActions);
        // Not even a temp file is left, so nothing was written for any of the three requests.
        assertEquals(0, context.getFilesDir().list().length);
    }

    @Test
    public void aSavedFileWithoutAMapRepliesError() throws Exception {
        // The file exists but holds no JSON object, which must give an error rather than a fresh,
        // empty map.
        Files.write(context.getFileStreamPath("cache.json").toPath(), "not a map".getBytes(StandardCharsets.UTF_8));
        run(request("cache.json", "song1", "/music/song1.mp3"));
        assertEquals(Arrays.asList(BROADCAST_ERROR), replyActions);
    }

    /**
     * Holds the worker in opening a named pipe, cancels and destroys the service as stopSelf does,
     * then opens the pipe's other end and waits for the worker to end.
     */
    private ServiceController<AudioCacheUpdater> cancelWhileOpening(String pipeName, String opening)
            throws Exception {
        File pipe = context.getFileStreamPath(pipeName);
        context.getFilesDir().mkdirs();
        // Needs a host with mkfifo; opening a FIFO blocks until its other end opens, which holds
        // the worker in place.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());

        ServiceController<AudioCacheUpdater> controller = Robolectric.buildService(
                AudioCacheUpdater.class, request("cache.json", "song1", "/music/song1.mp3"))
                .create().startCommand(0, 1);
        Notification notice = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("audio_cache", notice.getChannelId());
        assertEquals(context.getString(R.string.audio_notification_saving),
                notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_save_white_24dp, notice.getSmallIcon().getResId());

        Thread worker = ((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).getThread();
        // Polls until the worker's stack shows the given open method, so the cancel is sure to
        // arrive while it is blocked there.
        while (!Arrays.toString(worker.getStackTrace()).contains(opening)) {
            Thread.sleep(10);
        }
        // The cancel is a second start command, with start id 2, followed by destroy.
        controller.withIntent(new Intent(context, AudioCacheUpdater.class).setAction(ACTION_CANCEL))
                .startCommand(0, 2).destroy();
        // For a load, "{}" is written, a valid empty map, so the read ends with text that would
        // parse and only the cancel explains the reply.
        if (opening.equals("openFileInput")) {
            try (FileOutputStream writer = new FileOutputStream(pipe)) {
                writer.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            // For a save, the pipe is drained so the worker's write can finish.
            try (FileInputStream reader = new FileInputStream(pipe)) {
                while (reader.read() != -1) { }
            }
        }
        // join waits until the worker has sent its reply; the main looper then delivers it.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void cancelDuringALoadOrASaveRepliesCancelledAndStops() throws Exception {
        // The pipe takes the saved file's name, so the worker blocks while loading.
        ShadowService shadow = shadowOf(cancelWhileOpening("cache.json", "openFileInput").get());
        assertEquals(Arrays.asList(BROADCAST_CANCELLED), replyActions);
        assertTrue(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());
        assertNull(shadow.getLastForegroundNotification());

        // With the saved file gone, the test expects the worker to go past the missing file to the
        // save, where the pipe named cache.json.tmp blocks it.
        assertTrue(context.getFileStreamPath("cache.json").delete());
        cancelWhileOpening("cache.json.tmp", "openFileOutput");
        assertEquals(Arrays.asList(BROADCAST_CANCELLED, BROADCAST_CANCELLED), replyActions);
        // An empty directory: the cancelled save deleted the temp file, which was the pipe, and
        // never renamed it into place.
        assertEquals(Arrays.asList(), Arrays.asList(context.getFilesDir().list()));
    }
}
