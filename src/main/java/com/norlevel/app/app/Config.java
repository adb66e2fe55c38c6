/*
 * Shared constants for the app: string keys, broadcast action names, notification ids,
 * image-picker and file request codes, and shared-preference names. Every field is static final
 * with a constant initializer, so each is a compile-time constant copied into the code that uses
 * it rather than read at run time.
 */
package com.norlevel.app.app;

public class Config {

    public static final String MAINACTIVITY_DISPLAYVIEW = "mainactivitydisplayview";
    public static final String UPLOAD_SHOWDIALOG = "uploadShowDialog";
    public static final String NOTIFICATION_READNOTIFICATION = "readnotification";
    public static final String ENCRYPTION_KEY = "KEY_PLACEHOLDER";
    public static final String ENCRYPTION_SALT = "SALT_PLACEHOLDER";

    public final static String Education_EntryNewItem = "educationentrynewitem";
    public final static String Education_UploadItems = "educationuploaditems";

    public final static String Disciplinary_EntryNewItem = "disciplinaryentrynewitem";
    public final static String Disciplinary_UploadItems = "disciplinaryuploaditems";


    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String PUSH_DATA_NOTIFICATION = "pushDataNotification";


    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    // For Image Picker
    public static final int RC_PICK_IMAGES = 100;
    public static final int RC_CAPTURE_IMAGE = 101;
    public static final int RC_WRITE_EXTERNAL_STORAGE_PERMISSION = 102;
    public static final int RC_CAMERA_PERMISSION = 103;
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final int IMAGEFILE_REQUEST_CODE =1;
    /**
     * These two request codes also differ from each other and from 100 to 103.
     */
    public static final int FILEMANAGER_REQUEST_CODE = 3422 ;

    public static final String SHARED_PREF = "nabu_firebase";
    public static final String GCM_REGISTRATION_ID = "ApnRegistrationId";
}
