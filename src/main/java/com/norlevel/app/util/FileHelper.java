/*
 * File utilities: zips a directory tree into one archive, resolves MIME types from names, wraps a
 * File as a MediaFile, maps content URIs to file paths through MediaStore queries, and copies
 * streams. zip sets the static parentPath before the recursive zipFile walk. The walk strips that
 * prefix from each file's absolute path to form entry names, so zip must set it first. The copy
 * overloads chain File to stream to stream, and the innermost one closes both streams.
 */
package com.norlevel.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.norlevel.filepicker.model.MediaFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {
    public static final String TEMP_SEND_FILE_TO_NABU = "TmpSendFileToNabu";
    private static final int BUFFER_SIZE = 8192;
    private static String TAG = FileHelper.class.getName().toString();

    public static boolean zip(String path, String targetPath, String targetFileName, Boolean createParentDir) {
        File dir = new File(targetPath);
        // Only the last directory level is created; if it cannot be made, opening the archive
        // below fails with an IOException.
        dir.mkdir();
        boolean success = false;

        try {
            String targetFilePath = targetPath;

            // The separator is added only when missing, so "/out" and "/out/" both give "/out/" +
            // targetFileName.
            if (!targetPath.endsWith("/")) {
                targetFilePath += "/";
            }

            targetFilePath += targetFileName;

            FileOutputStream os = new FileOutputStream(targetFilePath);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os));

            // Decides entry names: for path "/sdcard/docs" holding "/sdcard/docs/a/b.txt", true
            // strips "/sdcard/" giving "docs/a/b.txt", and false strips "/sdcard/docs" giving
            // "/a/b.txt".
            if (createParentDir)
                parentPath = new File(path).getParent() + "/";
            else
                parentPath = path;

            try {
                zipFile(zos, path);
            } finally {
                // Closing the zip stream finishes the archive and also closes the file stream
                // beneath it.
                zos.close();
            }
            success = true;
        } catch (IOException e) {
            // An I/O failure is only logged and reported as false.
            Log.d(TAG, e.getMessage());
        }

        return success;
    }

    /**
     * Shared by zip and zipFile; holds the prefix removed from entry names during the current zip
     * call.
     */
    private static String parentPath = "";

    /**
     * Walks the tree depth-first; only files get entries, so empty directories do not appear in
     * the archive.
     */
    private static void zipFile(ZipOutputStream zout, String fPath) throws IOException {
        for (File file : new File(fPath).listFiles()) {
            if (!file.isDirectory()) {

                byte data[] = new byte[BUFFER_SIZE];
                FileInputStream fi = new FileInputStream(file.getPath());
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                int count = 0;

                String modifiedFilenameIncludingDirectoryStructure = file.getAbsolutePath();
                modifiedFilenameIncludingDirectoryStructure = modifiedFilenameIncludingDirectoryStructure.replace(parentPath, "");

                ZipEntry entry = new ZipEntry(modifiedFilenameIncludingDirectoryStructure);
                try {
                    // putNextEntry closes the previous entry first, so entries need no explicit
                    // close.
                    zout.putNextEntry(entry);

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        zout.write(data, 0, count);
                    }
                } finally {
                    // Closing the buffered stream also closes the FileInputStream it wraps.
                    origin.close();
                }
            } else {
                zipFile(zout, file.getPath());
            }
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (TextUtils.isEmpty(extension)) {
            // fall back to the text after the last "." as the extension
            int dotPos = url.lastIndexOf('.');
            // dotPos must be above 0, so a string with no dot, or whose only dot is its first
            // character, keeps no extension.
            if (0 < dotPos) {
                extension = url.substring(dotPos + 1);
            }
        }

        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Null is returned when the extension has no known MIME type.
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String getMimeType(File file) {
        String type = null;
        // Unlike the String overload, there is no last-dot fallback here.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Copies size, name, path and MIME type from the File; isTemp only adds the temporary mark.
     */
    public static MediaFile FileToMediaFile(File f, boolean isTemp) {
        MediaFile ms = new MediaFile();
        ms.setSize(f.length());
        ms.setName(f.getName());
        ms.setPath(f.getPath());
        ms.setMimeType(getMimeType(f));

        if (isTemp)
            ms.setIsTemp();

        return ms;
    }

    public static final String[] FILE_PROJECTION = new String[]{
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.DURATION,
            MediaStore.Audio.AudioColumns.ALBUM_ID
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        // For an id such as "image:42" the row id is "42"; an id without a colon throws
        // ArrayIndexOutOfBoundsException.
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // Where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // Only the external images table is searched by that id.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // With no matching row the empty string is returned.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        // loadInBackground runs the query synchronously on the calling thread.
        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        // A null cursor, or one with no row, yields null.
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Queries the given URI directly; the result is null when it has no row.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String result = null;
        if (cursor.moveToFirst())
            result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    public static boolean copyFile(File sourceFile, File destFile) {
        try {
            // Any failure opening the source, including a missing file, returns false.
            return copyFile(new FileInputStream(sourceFile), destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean copyFile(InputStream in, File destFile) {
        try {
            return copyFile(in, new FileOutputStream(destFile));
        } catch (Exception e) {
            // The output could not be opened, so the inner copy never ran and the input is closed
            // here.
            e.printStackTrace();
            try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
        }

        return false;
    }

    /**
     * Takes ownership of both streams: they are closed on every path, so callers must not reuse
     * them.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks and stops when read returns -1 at end of stream, or 0.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();
            } catch (Exception e) {

            }
        }

        // True only when every read and write succeeded; errors while closing are ignored.
        return true;
    }
}
