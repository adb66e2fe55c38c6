/*
 * Stand-in for the Pix image picker (com.fxn.pix), which no registry serves: an activity that
 * lists the device's pictures and hands the picked file's path back, with the upload id it was
 * started for.
 */
package com.fxn.pix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * start passes the upload id and count to onCreate, which closes the caller's dialog, lists DCIM
 * and Pictures images, and returns the tapped path with the upload id.
 */
public class Pix extends Activity {
    public static final String IMAGE_RESULTS = "image_results";
    public static final String UPLOAD_ID = "uploadid";
    private static final String COUNT = "count";

    /**
     * Shown by the caller while the picker opens; the picker closes it.
     */
    public static ProgressDialog dialog;

    public static void start(String uploadId, FragmentActivity context, int requestCode, int count) {
        Intent intent = new Intent(context, Pix.class);
        intent.putExtra(UPLOAD_ID, uploadId);
        // This stub never reads count and returns one path, unlike Pix, which allows up to count
        // picks.
        intent.putExtra(COUNT, count);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;

        final ArrayList<String> paths = new ArrayList<>();
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES})
            collectImages(Environment.getExternalStoragePublicDirectory(folder), paths);

        ArrayList<String> names = new ArrayList<>();
        for (String path : paths)
            names.add(new File(path).getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> picked = new ArrayList<>();
            picked.add(paths.get(position));
            Intent data = new Intent();
            data.putStringArrayListExtra(IMAGE_RESULTS, picked);
            data.putExtra(UPLOAD_ID, getIntent().getStringExtra(UPLOAD_ID));
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(list);
    }

    private static void collectImages(File dir, ArrayList<String> paths) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                collectImages(file, paths);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))
                paths.add(file.getAbsolutePath());
        }
    }
}
