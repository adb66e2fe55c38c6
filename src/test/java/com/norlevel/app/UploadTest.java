/*
 * Covers the upload commands a page inside MainActivity sends through device. Image, voice, file
 * and video uploads go through a picker or recorder and must reach the server's upload route with
 * the page's id, the user's token and role type. The page is then told to reload its conversation.
 * Helpers write files with known bytes, run the pickers MainActivity starts and return their
 * results to it, and check the single recorded upload. Other tests cover cancelling mid-send, a
 * refused upload with its error report and retry, a video size limit, cursor closing and a content
 * URI with no row.
 */
package com.norlevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.devlomi.audioview.AudioViewer;
import com.fxn.pix.Pix;
import com.norlevel.app.Shared.Component.RecordVoiceDialog;
import com.norlevel.app.Shared.Service.UploadGroupedModelService;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.ui.AbstractFragment;
import com.norlevel.app.util.FileHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.filepicker.activity.FilePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import schoolserver.UploadRoutes;

/**
 * Job 4: a web page's uploads (image, voice, file, video) reach the stand-in server with the
 * page's upload id and the user's token, and the page reloads its conversation.
 */
public class UploadTest extends PageTest {
    /**
     * uploaded compares the page's last loaded URL with this exact string, so any change to the
     * app's reload call must be matched here.
     */
    private static final String RELOAD = "javascript:try{ReloadConversation('AndroidVersion')}catch(error){console.error(error.message);}";

    /**
     * Byte i is i*31 cut to a byte, so contents are known and vary with position; for i = 9, 279 -
     * 256 gives 23. Missing parent directories are made first.
     */
    private static File fileOf(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
            bytes[i] = (byte) (i * 31);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Runs the activity that main started for a result, lets pick act on it and hands back its result. */
    private static void pick(MainActivity main, Class<? extends Activity> picker, java.util.function.Consumer<Activity> pick) {
        // Takes the activity that main started for a result and checks it is the expected picker
        // before running it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(picker, started.intent).setup().get();
        pick.accept(activity);
        // The picker's result code and intent go back to main as if the picker had finished, which
        // sets off main's upload handling.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    private static void clickFirst(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The list is either the content view's first child or the last child of that child;
        // clickFirst accepts both layouts.
        ViewGroup root = activity.findViewById(android.R.id.content);
        ListView list = root.getChildAt(0) instanceof ListView ? (ListView) root.getChildAt(0)
                : (ListView) ((ViewGroup) root.getChildAt(0)).getChildAt(((ViewGroup) root.getChildAt(0)).getChildCount() - 1);
        // Item 0 is clicked; the tests rely on the file they just wrote being listed first.
        shadowOf(list).performItemClick(0);
    }

    private UploadRoutes.Upload uploaded(AbstractFragment page, File file, String uploadId) throws Exception {
        // Both conditions must hold, so an upload without the following reload, or a second
        // upload, keeps the wait going.
        waitFor(() -> server.uploads.uploads.size() == 1 && RELOAD.equals(lastUrl(page)));
        UploadRoutes.Upload upload = server.uploads.uploads.get(0);
        assertEquals(uploadId, upload.uniqueId);
        assertEquals(new PrefManager(page.getContext()).UserToken(), upload.token);
        // The role type is the one saved at sign-in, in the same digits SignInTest checks.
        assertEquals("3_۱۴۰۲", upload.roleType);
        assertArrayEquals(Files.readAllBytes(file.toPath()), upload.bytes);
        return upload;
    }

    @Test
    public void imageFromTheGalleryIsUploaded() throws Exception {
        // The picture goes into the public pictures directory, where the gallery picker lists it.
        File image = fileOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "class.jpg", 6000);
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        // The arguments are the command, the page's upload id, the accepted type and the
        // extension; main answers by starting the Pix picker for a result.
        device(page, "UploadImage", "msg-17", "image", "jpg");
        pick(main, Pix.class, pix -> clickFirst(pix));
        assertEquals("class.jpg", uploaded(page, image, "msg-17").fileName);
    }

    @Test
    public void recordedVoiceIsUploadedOnceTheMicrophoneIsAllowed() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        device(page, "UploadVoice", "msg-18", "voice", "mp3");
        // The first voice command asks for microphone and storage; answering -1 (denied) for both
        // must bring up the no-access dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("برنامه به میکروفون و حافظه دستگاه دسترسی ندارد",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With both granted, the same command opens the record dialog instead.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device(page, "UploadVoice", "msg-18", "voice", "mp3");
        RecordVoiceDialog dialog = (RecordVoiceDialog) ShadowDialog.getLatestDialog();
        // The recorder's file name is built from the external cache dir, a fixed prefix and
        // today's date in yyyy-MM-dd form. The test rebuilds that path to give it a 3000 ms media
        // duration.
        File voice = new File(app.getExternalCacheDir(), "nabuaudiorecord" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        android.view.View button = dialog.findViewById(R.id.record_button);
        // The button is pressed, the clock moves three seconds and then it is released. The file
        // is written between press and release so it exists with known bytes when recording ends.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fileOf(app.getExternalCacheDir(), voice.getName(), 3000);
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 10, 0));
        AudioViewer viewer = dialog.findViewById(R.id.audioViewer);
        // Release shows the playback panel, and clicking the viewer's child at index 1 sends the
        // recording.
        assertTrue(dialog.findViewById(R.id.panel_AudioView).isShown());
        viewer.getChildAt(1).performClick();
        uploaded(page, voice, "msg-18");
    }

    @Test
    public void theUploadListsCloseTheCursorsTheyRead() throws Exception {
        // ITEMS and ITEMS_TODAY read through two private cursors; reflection reads those fields
        // afterwards to check each was closed.
        UploadGroupedModelService lists = new UploadGroupedModelService(app, "StudentEvaluation");
        lists.ITEMS();
        lists.ITEMS_TODAY();
        for (String cursor : new String[]{"columnsDistinct", "columnsDistinct_today"}) {
            Field field = UploadGroupedModelService.class.getDeclaredField(cursor);
            field.setAccessible(true);
            assertTrue(cursor, ((Cursor) field.get(lists)).isClosed());
        }
    }

    /** The document picker's provider, which names the type of its documents. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only getType answers with something; query returns null and the write methods do
         * nothing.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void pickDocument(MainActivity main, File file) throws Exception {
        // The URI carries only the file name. The bytes come from the input stream registered for
        // it, so the app must read the file through the content resolver.
        Uri uri = Uri.parse("content://documents/" + file.getName());
        ShadowContentResolver.registerProviderInternal("documents", new Documents());
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The file command must start a GET_CONTENT chooser, and the result returns the URI with
        // RESULT_OK.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void pickedFileIsUploadedAndItsCopyRemoved() throws Exception {
        File pdf = fileOf(app.getFilesDir(), "homework.pdf", 9000);
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        device(page, "UploadFile", "msg-19", "file", "pdf");
        pickDocument(main, pdf);
        assertTrue(uploaded(page, pdf, "msg-19").fileName.endsWith(".pdf"));
        // No cache file with the TmpSendFileToNabu prefix may remain once the upload is done.
        assertEquals(0, app.getCacheDir().list((dir, name) -> name.startsWith("TmpSendFileToNabu")).length);
    }

    @Test
    public void aCancelledUploadNeverReachesTheServer() throws Exception {
        // 8 << 20 is 8 × 1,048,576 = 8,388,608 bytes, enough that the send is still running when
        // the cancel comes.
        File pdf = fileOf(app.getFilesDir(), "homework.pdf", 8 << 20);
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        // The server holds each request until the cancel, so the cancel comes while the file is sent.
        CountDownLatch sending = new CountDownLatch(1), cancelled = new CountDownLatch(1);
        List<String> answered = new CopyOnWriteArrayList<>();
        // The wrapping dispatcher still answers through the server's own routes and records each
        // path it answered.
        server.web.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = server.dispatch(request);
                answered.add(request.getPath());
                return response;
            }

            // peek cannot throw a checked exception, so an interrupt while the request is held is
            // rethrown unchecked.
            @Override public MockResponse peek() {
                sending.countDown();
                try {
                    cancelled.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.peek();
            }
        });
        device(page, "UploadFile", "msg-22", "file", "pdf");
        pickDocument(main, pdf);
        assertTrue(sending.await(20, TimeUnit.SECONDS));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        // The idle runs the cancel handler before the held request is released.
        shadowOf(Looper.getMainLooper()).idle();
        cancelled.countDown();
        // the request is answered whether it came whole or was cut off
        waitFor(() -> answered.contains("/MobileVersion/Message/SendMessageUploadFile/upload"));
        // Whether the request arrived whole or cut off, the upload route must have recorded
        // nothing.
        assertTrue(server.uploads.uploads.isEmpty());
    }

    @Test
    public void aContentUriWithNoRowHasNoPath() {
        ShadowContentResolver.registerProviderInternal("empty", new Documents() {
            // An empty cursor with the asked-for columns means the lookup finds no row, so both
            // path helpers return null.
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        });
        Uri uri = Uri.parse("content://empty/images/1");
        assertNull(FileHelper.getRealPathFromURI_API11to18(app, uri));
        assertNull(FileHelper.getRealPathFromURI_BelowAPI11(app, uri));
    }

    @Test
    public void videoOverThePagesLimitIsRefusedBeforeSendingAndOneWithinIsSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = fileOf(new File(Environment.getExternalStorageDirectory(), "Movies"), "lesson.mp4", 2000);
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        // The extra argument sets a size limit that the 2000-byte video is over, so a toast
        // refuses it and the only request so far is the sign-in.
        device(page, "UploadFileMS", "msg-20", "video", "mp4", "1000");
        pick(main, FilePickerActivity.class, picker -> clickFirst(picker));
        assertEquals("حجم فایل بیشتر از حد مجاز است", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.web.getRequestCount()); // the sign-in

        // Without the limit argument, the same video is sent.
        device(page, "UploadFile", "msg-20", "video", "mp4");
        pick(main, FilePickerActivity.class, picker -> clickFirst(picker));
        UploadRoutes.Upload upload = uploaded(page, video, "msg-20");
        // After the upload, the video's local path is stored under "CacheKey" plus the hash of its
        // server URL; Math.abs keeps that number non-negative.
        String url = server.url() + "Uploads/msg-20/" + upload.fileName;
        assertEquals(video.getPath(), new PrefManager(app).GetStringValue("CacheKey" + Math.abs(url.hashCode())));
    }

    @Test
    public void refusedUploadOffersARetryAndReportsTheError() throws Exception {
        PrefManager pref = new PrefManager(app);
        // A token the server refuses is saved before the main screen opens, so the upload is
        // answered with 401.
        pref.setToken("expired-token");
        pref.setRoleType("3_۱۴۰۲");
        File pdf = fileOf(app.getFilesDir(), "homework.pdf", 3000);
        MainActivity main = openMain();
        device(page(main), "UploadFile", "msg-21", "file", "pdf");
        pickDocument(main, pdf);
        waitFor(() -> server.devices.errorReports.size() == 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("عدم دسترسی برای ارسال فایل", shadowOf(dialog).getMessage().toString());
        // The report wraps the server's 401 in a message starting with 413, and carries the
        // refused token.
        assertTrue(server.devices.errorReports.get(0).get("errordes").startsWith("413:can not upload file to server -> message is : 401"));
        assertEquals("expired-token", server.devices.errorReports.get(0).get("token"));
        assertTrue(server.uploads.uploads.isEmpty());

        // The dialog's positive button retries; the retry is refused too and adds a second error
        // report.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.devices.errorReports.size() == 2);
    }
}
