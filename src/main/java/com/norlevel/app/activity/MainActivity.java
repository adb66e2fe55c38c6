package com.norlevel.app.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.Toast;

import com.fxn.pix.Pix;
import com.norlevel.app.Disciplinary.UI.DisciplinaryItemListActivity;
import com.norlevel.app.Disciplinary.UI.DisciplinaryNativeFragment_New;
import com.norlevel.app.R;
import com.norlevel.app.app.Config;
import com.norlevel.app.app.Utils;
import com.norlevel.app.dbService.NotificationService;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.model.ApiTokenModel;
import com.norlevel.app.slidingmenu.NavDrawerItem;
import com.norlevel.app.slidingmenu.NavDrawerItemCountModel;
import com.norlevel.app.slidingmenu.NavDrawerListAdapter;
import com.norlevel.app.ui.AbstractFragment;
import com.norlevel.app.ui.ChildFragment;
import com.norlevel.app.ui.ClassCalendarFragment;
import com.norlevel.app.ui.CustomFragment;
import com.norlevel.app.ui.DisciplinaryFragment;
import com.norlevel.app.ui.EducationItemListActivity;
import com.norlevel.app.ui.EducationalStatusNativeFragment_New;
import com.norlevel.app.ui.SupportFragment;
import com.norlevel.app.ui.SurveyFragment;
import com.norlevel.app.ui.TrainingBankFragment;
import com.norlevel.app.ui.TuitionFragment;
import com.norlevel.app.ui.UpdateNewVersionFragment;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.FileHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.SystemPagesUtility;
import com.norlevel.app.util.UploadSync;
import com.norlevel.filepicker.activity.FilePickerActivity;
import com.norlevel.filepicker.model.MediaFile;
import com.norrovo.versionupdater.LibraryUtils;
import com.norrovo.versionupdater.UpdateErrors;
import com.norrovo.versionupdater.callback.Callback;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The app's frame: a drawer of its pages with their unread counts, the page shown, and the uploads
 * that the pages' pickers hand back.
 */
public class MainActivity extends AppCompatActivity {
    public static String UPLOAD_ID;
    public static Long UPLOAD_MAX_SIZE;
    public static DownloadManager downloadManager;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavDrawerListAdapter adapter;
    private final ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
    private final ArrayList<String> pages = new ArrayList<>();
    private int uploadFileNumber;
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildDrawer();
            adapter.notifyDataSetChanged();
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (current instanceof AbstractFragment && ((AbstractFragment) current).webView != null)
                ((AbstractFragment) current).ReciveMessageFromThread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefManager.DefaultHostUrl == null)
            LoginActivity.LoadHostUrl(this);
        setContentView(R.layout.activity_main);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Utils.InternetConnected = network != null && network.isConnected();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.list_slidermenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buildDrawer();
        adapter = new NavDrawerListAdapter(this, navDrawerItems);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            if (position > 0)
                displayView(position);
        });
        displayView(PrefManager.SelectedPage > 0 && PrefManager.SelectedPage < pages.size() ? PrefManager.SelectedPage : 1);
        if (new configService(this).getBoolean(configService.AUTO_UPDATE_ENABLE, false))
            LibraryUtils.checkForUpdate(this, updateCallback);
    }

    /**
     * A newer version's saved APK is offered to install from its file or from the version page; the
     * check shows nothing otherwise.
     */
    private final Callback updateCallback = new Callback() {
        @Override
        public void onFailure(UpdateErrors error) {
        }

        @Override
        public void onUpdateChecked(boolean hasUpdate) {
        }

        @Override
        public void onHasUpdate(final File file, String url) {
            UpdateChooserDialog dialog = new UpdateChooserDialog(MainActivity.this, file.getName().replace(".apk", ""), file.getPath(), null);
            dialog.setOnAcceptListener(value -> {
                if (value.equals("from_folder"))
                    installApk(file);
                else
                    displayView(pages.indexOf("version"));
            });
            dialog.show();
        }

        @Override
        public void onDownloadSuccess() {
        }
    };

    private void installApk(File file) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        buildDrawer();
        adapter.notifyDataSetChanged();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter(Config.PUSH_NOTIFICATION));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    /**
     * Row 0 is the header with the role's name; each page row carries its notification tag and
     * unread count.
     */
    private void buildDrawer() {
        PrefManager pref = new PrefManager(this);
        NavDrawerItemCountModel counts = new NotificationService(this).getNavDrawerItemCountModel(pref.UserToken(), pref.RoleType());
        navDrawerItems.clear();
        pages.clear();
        addPage("header", pref.RoleValue(), R.mipmap.ic_launcher, 0, null);
        addPage("message", "پیام ها", android.R.drawable.ic_dialog_email, counts.Message, "0");
        addPage("education", "ارزشیابی آموزشی", android.R.drawable.ic_menu_edit, counts.EvaluationClassBase, "1");
        addPage("disciplinary", "موارد انضباطی", android.R.drawable.ic_menu_agenda, counts.EvaluationDisiplinary, "2");
        addPage("calendar", "تقویم کلاسی", android.R.drawable.ic_menu_today, 0, null);
        addPage("survey", "نظر سنجی", android.R.drawable.ic_menu_sort_by_size, counts.Survey, "8");
        addPage("tuition", "شهریه", android.R.drawable.ic_menu_info_details, counts.Tuition, "10");
        addPage("trainingbank", "بانک آموزشی", android.R.drawable.ic_menu_gallery, 0, null);
        addPage("support", "پشتیبانی", android.R.drawable.ic_menu_help, 0, null);
        if (offlineRole())
            addPage("educationupload", "ارسال ارزشیابی های آفلاین", android.R.drawable.ic_menu_upload, 0, null);
        if (offlineRole())
            addPage("disciplinaryupload", "ارسال موارد انضباطی آفلاین", android.R.drawable.ic_menu_upload, 0, null);
        addPage("version", "نسخه جدید", android.R.drawable.ic_menu_recent_history, 0, null);
        addPage("setting", "تنظیمات کاربری", android.R.drawable.ic_menu_preferences, 0, null);
        addPage("tracker", "ارسال موقعیت", android.R.drawable.ic_menu_mylocation, 0, null);
    }

    /**
     * Role 3 is the one the settings screen offers the offline entry switches to.
     */
    private boolean offlineRole() {
        return Integer.valueOf(new PrefManager(this).RoleType().split("_")[0]) == 3;
    }

    /**
     * Whether the native entry screen of a page replaces its web page: role 3 with the page's offline
     * switch (configService key) on.
     */
    private boolean offline(String key) {
        return offlineRole() && new configService(this).getBoolean(key, false);
    }

    private void addPage(String page, String title, int icon, int count, String tag) {
        navDrawerItems.add(new NavDrawerItem(this, navDrawerItems.size(), title, icon, count, tag));
        pages.add(page);
    }

    private void displayView(int position) {
        String page = pages.get(position);
        Fragment fragment = null;
        switch (page) {
            case "message":
                fragment = SystemPagesUtility.GetStoredPage(page, new ChildFragment());
                break;
            case "education":
                if (offline(configService.EDUCATION_OFFLINE_ENABLE)) {
                    fragment = SystemPagesUtility.GetStoredPage("education_native", EducationalStatusNativeFragment_New.newInstance(0));
                    break;
                }
                CustomFragment education = new CustomFragment();
                education.Controller = "education";
                education.Action = "index";
                fragment = SystemPagesUtility.GetStoredPage(page, education);
                break;
            case "disciplinary":
                if (offline(configService.DISIPLANARY_OFFLINE_ENABLE)) {
                    fragment = SystemPagesUtility.GetStoredPage("disciplinary_native", DisciplinaryNativeFragment_New.newInstance(0));
                    break;
                }
                fragment = SystemPagesUtility.GetStoredPage(page, new DisciplinaryFragment());
                break;
            case "calendar":
                fragment = SystemPagesUtility.GetStoredPage(page, new ClassCalendarFragment());
                break;
            case "survey":
                fragment = SystemPagesUtility.GetStoredPage(page, new SurveyFragment());
                break;
            case "tuition":
                fragment = SystemPagesUtility.GetStoredPage(page, new TuitionFragment());
                break;
            case "trainingbank":
                fragment = SystemPagesUtility.GetStoredPage(page, new TrainingBankFragment());
                break;
            case "educationupload":
                fragment = SystemPagesUtility.GetStoredPage(page, new EducationItemListActivity());
                break;
            case "disciplinaryupload":
                fragment = SystemPagesUtility.GetStoredPage(page, new DisciplinaryItemListActivity());
                break;
            case "support":
                fragment = SystemPagesUtility.GetStoredPage(page, new SupportFragment());
                break;
            case "version":
                fragment = SystemPagesUtility.GetStoredPage(page, new UpdateNewVersionFragment());
                break;
            case "setting":
                startActivity(new Intent(this, UserSettingActivity.class));
                finish();
                return;
            case "tracker":
                startActivity(new Intent(this, TrackerActivity.class));
                return;
        }
        PrefManager.SelectedPage = position;
        adapter.SelectedItem = position;
        NavDrawerItem item = navDrawerItems.get(position);
        setTitle(item.getTitle());
        if (item.TagValue != null && item.getCounterVisibility()) {
            try {
                new NotificationService(this).SetReadState(item.TagValue, DateHelper.GetCurrentDate());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            item.setCount(0);
        }
        adapter.notifyDataSetChanged();
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Opens a page of the host that a web page names, with its extra query.
     */
    public void goToFragement(String url, String extraParam) {
        CustomFragment fragment = new CustomFragment();
        fragment.CustomUrl = url;
        fragment.ExtraParam = extraParam == null ? "" : extraParam;
        SystemPagesUtility.StorePage(url, fragment);
        showFragment(SystemPagesUtility.GetStoredPage(url, fragment));
    }

    /**
     * The number of uploads under way, shown under the title.
     */
    public void _setUploadFileNumber(int number) {
        uploadFileNumber = number;
        getSupportActionBar().setSubtitle(uploadFileNumber > 0 ? "در حال ارسال فایل ..." : null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawerList))
                drawerLayout.closeDrawer(drawerList);
            else
                drawerLayout.openDrawer(drawerList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A web page below its first level goes back within itself.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (current instanceof AbstractFragment && ((AbstractFragment) current).PageLevel > 0) {
            ((AbstractFragment) current).BackPress();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The pickers' results: Pix (120) and FilePickerActivity (1) return the upload id with the
     * file; a file of ACTION_GET_CONTENT (3422) is copied into a temporary file and goes with
     * UPLOAD_ID. The last two are started by a fragment, so their codes carry its bits above the
     * lower 16.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode & 0xffff) {
            case 120:
                ArrayList<String> images = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                if (images != null && !images.isEmpty())
                    uploadFile(data.getStringExtra(Pix.UPLOAD_ID), images.get(0), "تصویر", null, null);
                break;
            case 1:
                ArrayList<MediaFile> files = data.getParcelableArrayListExtra(FilePickerActivity.MEDIA_FILES);
                if (files != null && !files.isEmpty()) {
                    MediaFile file = files.get(0);
                    uploadFile(data.getStringExtra("uploadid"), file.getPath(), "فایل", data.getLongExtra("uploadmaxsize", 0), file.isTemp() ? file.getPath() : null);
                }
                break;
            case Config.FILEMANAGER_REQUEST_CODE:
                Uri uri = data.getData();
                if (uri == null)
                    return;
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
                File temp = new File(getCacheDir(), FileHelper.TEMP_SEND_FILE_TO_NABU + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
                try {
                    FileHelper.copyFile(getContentResolver().openInputStream(uri), temp);
                } catch (Exception e) {
                    Toast.makeText(this, "خواندن فایل انجام نشد", Toast.LENGTH_LONG).show();
                    return;
                }
                uploadFile(UPLOAD_ID, temp.getPath(), "فایل", UPLOAD_MAX_SIZE, temp.getPath());
                break;
        }
    }

    /**
     * A file over the page's size limit (when it gives one) is refused before sending.
     */
    private void uploadFile(String uploadId, String path, String label, Long maxSize, String tempPath) {
        File file = new File(path);
        if (maxSize != null && maxSize > 0 && file.length() > maxSize) {
            Toast.makeText(this, "حجم فایل بیشتر از حد مجاز است", Toast.LENGTH_LONG).show();
            if (tempPath != null)
                file.delete();
            return;
        }
        PrefManager pref = new PrefManager(this);
        ApiTokenModel model = new ApiTokenModel();
        model.uniqueid = uploadId;
        model.filePath = path;
        model.token = pref.UserToken();
        model.roletype = pref.RoleType();
        model.mimeType = FileHelper.getMimeType(path);
        model.oriention = 1;
        new UploadSync(this, label, model.mimeType, tempPath).execute(model);
    }
}
