/*
 * Records a finished download in a saved audio cache map on a background worker, and reports the
 * result through in-process local broadcasts. A SET_DOWNLOADED intent carries a cache file name, a
 * key and a local path. onHandleIntent checks them, loads the map, marks the key as downloaded at
 * that path and saves the map, then sends one SAVED, ERROR or CANCELLED broadcast. onStartCommand
 * runs first for every intent, on the main thread: on API 26+ it moves the service to the
 * foreground, and for CANCEL it cancels the handle in cacheTask, which the worker checks after
 * each load or save.
 */
package com.mivorio.dev230101.app279737;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * Acted on only in onStartCommand; when the same intent later comes out of the worker queue,
     * onHandleIntent just leaves the foreground.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev230101.app279737.AudioCacheUpdater.action.CANCEL";
    public static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev230101.app279737.AudioCacheUpdater.action.SET_DOWNLOADED";
    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev230101.app279737.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_KEY = "com.mivorio.dev230101.app279737.extra.KEY";
    public static final String EXTRA_PATH = "com.mivorio.dev230101.app279737.extra.PATH";
    /**
     * Each result broadcast copies the request's extras, so a receiver can match it to EXTRA_KEY
     * and EXTRA_PATH.
     */
    public static final String BROADCAST_SAVED = "com.mivorio.dev230101.app279737.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev230101.app279737.AudioCacheUpdater.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev230101.app279737.AudioCacheUpdater.broadcast.CANCELLED";

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    private static String CHANNEL_ID = "audio_cache";
    private static int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Set only on API 26+ when startForeground is called, so onHandleIntent and onDestroy call
     * stopForeground only after it.
     */
    private boolean foregroundStarted;

    /**
     * Handle of the load or save now running. The worker writes it in onHandleIntent;
     * onStartCommand and onDestroy read it on the main thread to cancel it. It is null when
     * nothing is registered.
     */
    private DownloadHandle cacheTask;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Differs from sendErrorBroadcast only in the action it sets.
     */
    private void sendCancelledBroadcast(Intent intent)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_CANCELLED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (intent != null) {
            localIntent.putExtras(intent.getExtras());
        }
        broadcaster.sendBroadcast(localIntent);
    }

    private void sendErrorBroadcast(Intent intent)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (intent != null) {
            localIntent.putExtras(intent.getExtras());
        }
        broadcaster.sendBroadcast(localIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26. The channel is created here, before
        // onStartCommand posts the foreground notification with CHANNEL_ID, and it is low
        // importance and hidden on the lock screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any load or save still registered, for example after a CANCEL calls stopSelf, so
        // the worker's isCancelled check can end that request.
        if (cacheTask != null) {
            cacheTask.cancel();
            cacheTask = null;
        }

        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                // Each failure sends one broadcast and breaks out of this labelled block, so every
                // path through it sends exactly one broadcast.
                handled: {
                    // store local downloaded file
                    final String cacheFileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
                    if (cacheFileName == null || cacheFileName.length() == 0) {
                        sendErrorBroadcast(intent);
                        break handled;
                    }

                    // get info from intent
                    final String key = intent.getStringExtra(EXTRA_KEY);
                    if (key == null || key.length() == 0) {
                        sendErrorBroadcast(intent);
                        break handled;
                    }

                    final String path = intent.getStringExtra(EXTRA_PATH);
                    if (path == null || path.length() == 0) {
                        sendErrorBroadcast(intent);
                        break handled;
                    }

                    // open audio cache
                    AudioCacheMap audioCache = new AudioCacheMap();

                    // load the saved cache map
                    DownloadHandle handle = new DownloadCallback();
                    // The handle is published before the load, so a CANCEL that arrives on the
                    // main thread during the load can reach it.
                    cacheTask = handle;
                    // FileNotFoundException is a subclass of IOException, so its catch must come
                    // first; it lets a missing cache file start from an empty map instead of
                    // failing.
                    try {
                        audioCache.load(this, cacheFileName, handle);
                        // A cancelled load returns normally, so the flag is checked before the map
                        // is changed and saved.
                        if (handle.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            cacheTask = null;
                            break handled;
                        }
                        cacheTask = null;
                    }
                    catch (FileNotFoundException e) {
                        // no saved map yet, continue with an empty one
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorBroadcast(intent);
                        cacheTask = null;
                        break handled;
                    }

                    // record the downloaded file for this key
                    audioCache.setLocalPath(key, path);
                    audioCache.setLocal(key, true);
                    audioCache.setStatus(key, CacheItem.Status.DOWNLOADED);

                    // cacheFileName was checked non-empty above, so this save always runs.
                    if (cacheFileName != null && cacheFileName.length() > 0) {
                        // A new handle, published in cacheTask, lets a CANCEL during the save
                        // reach this operation rather than the finished load.
                        handle = new DownloadCallback();
                        cacheTask = handle;
                        try {
                            audioCache.save(this, cacheFileName, handle);
                            if (handle.isCancelled()) {
                                sendCancelledBroadcast(intent);
                                break handled;
                            }
                            else {
                                cacheTask = null;
                            }
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_SAVED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            if (intent != null) {
                                localIntent.putExtras(intent.getExtras());
                            }
                            broadcaster.sendBroadcast(localIntent);
                            break handled;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when save throws IOException, since every other path breaks out
                    // earlier.
                    sendErrorBroadcast(intent);
                }
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
        // Runs after every intent, including CANCEL and requests that failed a check, so the
        // notification is removed once the work ends.
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before super.onStartCommand queues the intent for the worker, so
        // a CANCEL takes effect at once, even while a SET_DOWNLOADED is still running.
        if (intent != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notification foregroundNotification =
                        new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                                .setContentTitle(getString(R.string.audio_notification_saving))
                                .setContentText("")
                                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                                .setSmallIcon(R.drawable.ic_save_white_24dp)
                                .setShowWhen(false)
                                .build();
                // Every non-null intent, a CANCEL too, first enters the foreground with this
                // notification.
                foregroundStarted = true;
                startForeground(NOTIFICATION_ID, foregroundNotification);
            }
            String action = intent.getAction();
            // The CANCEL intent is still passed to super below and queued.
            if (action != null && action.equals(ACTION_CANCEL)) {
                if (cacheTask != null) {
                    cacheTask.cancel();
                }
                stopForeground(true);
                foregroundStarted = false;
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
