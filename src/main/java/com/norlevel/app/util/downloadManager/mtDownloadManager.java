/*
 * Wraps one DownloadManager request in an RxJava Observable. Subscribing enqueues the request and
 * registers a receiver for download-complete broadcasts. The receiver filters on the id from
 * enqueue, then queries that download's row and either emits its local URI and completes or emits
 * an error. Nothing happens until subscription, and each subscription enqueues a new download.
 */
package com.norlevel.app.util.downloadManager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import io.reactivex.Observable;

/**
 * Downloads a file through the system DownloadManager; the result gives the downloaded file's
 * local address when the download completes, or the failure.
 */
public class mtDownloadManager {
    private final Context context;

    public mtDownloadManager(Context context) {
        // The application context is kept because the receiver registered in download is later
        // unregistered through this same context, which can outlive the caller.
        this.context = context.getApplicationContext();
    }

    /**
     * The file goes to dirType (such as Environment.DIRECTORY_DOWNLOADS) of the public storage
     * under fileName; showNotification keeps the system notification after completion.
     */
    public Observable<String> download(final String url, final String fileName, final String dirType, final String mimeType, final boolean showNotification) {
        return Observable.create(emitter -> {
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            if (mimeType != null)
                request.setMimeType(mimeType);
            // With showNotification false, the notification is visible only while the download
            // runs and goes away when it finishes.
            request.setNotificationVisibility(showNotification ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(dirType, fileName);
            final long id = manager.enqueue(request);

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Broadcasts for other downloads are ignored, and the receiver stays
                    // registered until its own id arrives.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
                        return;
                    // Unregistering before emitting means the receiver handles exactly one
                    // completion.
                    context.unregisterReceiver(this);
                    Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                    // A null cursor, an empty result or any status other than successful, such as
                    // failed, becomes an error carrying the url.
                    if (cursor != null && cursor.moveToFirst()
                            && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        emitter.onNext(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IllegalStateException("download failed: " + url));
                    }
                    if (cursor != null)
                        cursor.close();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        });
    }
}
