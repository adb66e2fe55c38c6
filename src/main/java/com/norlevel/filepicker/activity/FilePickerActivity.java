/*
 * Builds its screen in code from the Configurations passed in. It fills a list by walking external
 * storage recursively, keeping the files that Configurations.accepts allows, and finishes with the
 * chosen MediaFile list. With maxSelection of 1 or less a single tap returns one file; above 1,
 * checkboxes and a confirm button are used instead. When checkPermission is set, loading waits for
 * the permission answer, and capture results are saved into the cache and returned in place of a
 * picked file.
 */
package com.norlevel.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norlevel.app.util.FileHelper;
import com.norlevel.filepicker.config.Configurations;
import com.norlevel.filepicker.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Lists the files of the device's storage that its "CONFIGS" allow and returns the picked ones, or
 * a new capture, under MEDIA_FILES; "uploadid" and "uploadmaxsize" are handed back as they came.
 */
public class FilePickerActivity extends Activity {
    public static final String MEDIA_FILES = "MEDIA_FILES";
    private static final int REQUEST_PERMISSION = 11;
    private static final int REQUEST_VIDEO_CAPTURE = 12;
    private static final int REQUEST_IMAGE_CAPTURE = 13;

    private Configurations configs;
    /**
     * Kept in the same order as the adapter's rows, so a row position is an index into this list.
     */
    private final ArrayList<MediaFile> files = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra("CONFIGS");
        // Without CONFIGS, showImages, showVideos and showAudios stay false, so image, video and
        // audio files are not listed; only other kinds are.
        if (configs == null)
            configs = new Configurations.Builder().setShowFiles(true).build();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (configs.isImageCapture())
            root.addView(captureButton("گرفتن عکس", MediaStore.ACTION_IMAGE_CAPTURE, REQUEST_IMAGE_CAPTURE));
        if (configs.isVideoCapture())
            root.addView(captureButton("ضبط ویدیو", MediaStore.ACTION_VIDEO_CAPTURE, REQUEST_VIDEO_CAPTURE));
        list = new ListView(this);
        // A height of zero with weight 1 lets the list take whatever space the capture buttons and
        // confirm button leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // maxSelection above 1 turns on checkboxes, and the confirm button returns every checked
        // row, whatever their count.
        if (configs.getMaxSelection() > 1) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button done = new Button(this);
            done.setText("تایید");
            done.setOnClickListener(v -> {
                ArrayList<MediaFile> picked = new ArrayList<>();
                for (int i = 0; i < files.size(); i++)
                    if (list.isItemChecked(i))
                        picked.add(files.get(i));
                finishWith(picked);
            });
            root.addView(done);
        } else {
            list.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<MediaFile> picked = new ArrayList<>();
                picked.add(files.get(position));
                finishWith(picked);
            });
        }
        setContentView(root);

        // Files load right away when no check is asked or the permission is already held;
        // otherwise loading happens in onRequestPermissionsResult.
        if (configs.isCheckPermission() && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        else
            loadFiles();
    }

    private Button captureButton(String text, final String action, final int requestCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> startActivityForResult(new Intent(action), requestCode));
        return button;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not examined, so the list is built after a denial too.
        if (requestCode == REQUEST_PERMISSION)
            loadFiles();
    }

    private void loadFiles() {
        // Clearing first stops a second load from appending duplicates to the rows already shown.
        files.clear();
        collect(Environment.getExternalStorageDirectory());
        ArrayList<String> names = new ArrayList<>();
        for (MediaFile file : files)
            names.add(file.getName());
        list.setAdapter(new ArrayAdapter<>(this, configs.getMaxSelection() > 1
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
    }

    /**
     * Depth-first walk: a subdirectory is fully entered before its later siblings, so list order
     * follows listFiles order, which File does not sort.
     */
    private void collect(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for a path it cannot read or that is not a directory, and that
        // branch is then skipped.
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                collect(child);
            else if (configs.accepts(child.getName(), FileHelper.getMimeType(child.getPath()), child.length()))
                files.add(FileHelper.FileToMediaFile(child, false));
        }
    }

    /**
     * A capture is copied into the cache as a temporary file, which is removed after its upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that returns no data, leaves the picker open.
        if (resultCode != RESULT_OK || data == null)
            return;
        try {
            File temp;
            // The video app returns a content URI, whose stream is copied into a cache file named
            // with the current time in milliseconds.
            if (requestCode == REQUEST_VIDEO_CAPTURE && data.getData() != null) {
                temp = new File(getCacheDir(), FileHelper.TEMP_SEND_FILE_TO_NABU + System.currentTimeMillis() + ".mp4");
                FileHelper.copyFile(getContentResolver().openInputStream(data.getData()), temp);
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && data.getExtras() != null) {
                temp = new File(getCacheDir(), FileHelper.TEMP_SEND_FILE_TO_NABU + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(temp);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } else {
                return;
            }
            ArrayList<MediaFile> picked = new ArrayList<>();
            // A capture finishes the picker at once with that single file, regardless of
            // maxSelection.
            picked.add(FileHelper.FileToMediaFile(temp, true));
            finishWith(picked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishWith(ArrayList<MediaFile> picked) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(MEDIA_FILES, picked);
        // A missing uploadid comes back as null and a missing uploadmaxsize as 0.
        result.putExtra("uploadid", getIntent().getStringExtra("uploadid"));
        result.putExtra("uploadmaxsize", getIntent().getLongExtra("uploadmaxsize", 0));
        setResult(RESULT_OK, result);
        finish();
    }
}
