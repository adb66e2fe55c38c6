/*
 * Uploads one file on a background AsyncTask through a RestClient service and shows a horizontal
 * progress dialog counted in kilobytes. The constructor builds the upload URL from the stored host
 * and prepares a CancelableCallback that handles the server reply. onPreExecute shows the dialog
 * and sets MainActivity's upload count to one. doInBackground measures the file, wraps it in a
 * TypedFile whose writeTo publishes progress, and passes it to the service together with that
 * callback. The success and failure paths close the dialog and call UploadFinish, and the failure
 * path can restart the upload with a new task built from the same arguments and model.
 */
package com.norlevel.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrovo.common.model.dic;
import com.norrovo.common.utility.Common;
import com.norlevel.app.R;
import com.norlevel.app.Shared.Service.ErrorReporting;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.baseclasses.CancelableCallback;
import com.norlevel.app.model.ApiTokenModel;
import com.norlevel.app.ui.AbstractFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

/**
 * Only args[0] is used; progress values are cumulative kilobyte counts passed as strings, and the
 * Boolean result only says whether building and issuing the call threw, while the server outcome
 * is handled in cancelable.
 */
public class UploadSync extends AsyncTask<ApiTokenModel, String, Boolean> {
    /**
     * Created in ShowDialog during onPreExecute; both callbacks and doInBackground read it, so it
     * must exist before any of them run.
     */
    public ProgressDialog mProgress;
    /**
     * Last progress value in kilobytes; it also seeds the dialog's progress when ShowDialog builds
     * it.
     */
    private int mDialogProgress = 0;
    private RestClient restClient;


    CancelableCallback cancelable;
    private Activity activity;
    private final static String TAG = UploadSync.class.getSimpleName().toString();
    String mimeType;
    String tempFilepath;
    String mimeTypeId;
    public ApiTokenModel model;
    /**
     * Relative path appended to the stored default host URL in the constructor.
     */
    private static String UPLOADFILE_URL = "MobileVersion/Message/SendMessageUploadFile";

    /**
     * Starts at 100 so ShowDialog has a maximum before the real size is known; doInBackground
     * replaces it with the file length in kilobytes.
     */
    private Long zipFileSize_kb;
    /**
     * Set in doInBackground; the callbacks read its mimeType and filePath, and the retry button
     * resubmits it.
     */
    private ApiTokenModel PassedModel = null;

    /**
     * Constructor
     *
     * @param activity The Activity Used for doing Task
     */
    public UploadSync(final Activity activity, String mimeType, String mimeTypeId, String tempFilepath) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.mimeTypeId = mimeTypeId;
        this.tempFilepath = tempFilepath;
        PrefManager prefManager = new PrefManager(activity.getBaseContext());
        String url = prefManager.GetDefaultHostUrl() + UPLOADFILE_URL;
        zipFileSize_kb = 100l;

        this.cancelable = (new CancelableCallback() {
            @Override
            public void onSuccess(Object content, Response response) {
                int messageCode = -1;
                String FileUrl = "";
                try {
                    // Any exception from hiding the dialog's positive button is ignored so that
                    // reply handling still continues.
                    UploadSync.this.mProgress.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                } catch (Exception ex) {
                }

                // Only status 200 parses the body, which is cast to TypedByteArray and read as a
                // JSON object.
                if (response.getStatus() == 200) {
                    try {
                        String json_str = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject json = new JSONObject(json_str);
                        // messageCode stays -1 when parsing fails, which sends the reply down the
                        // error branch below.
                        messageCode = json.getInt("message");
                        if (json.has("fileurl"))
                            FileUrl = json.getString("fileurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    UploadSync.this.mProgress.dismiss();
                    if (messageCode >= 0) {
                        // Runs only for a video upload whose reply carries a non-empty fileurl.
                        if (!TextUtils.isEmpty(FileUrl) && UploadSync.this.PassedModel.mimeType != null && UploadSync.this.PassedModel.mimeType.toLowerCase().startsWith("video")) {
                            // A relative URL is joined to the host with one slash: a host ending
                            // in "/" plus "/v/a.mp4" loses its trailing slash first, so the two do
                            // not double up.
                            if (FileUrl.startsWith("/")) {
                                String hosturl = prefManager.GetDefaultHostUrl();
                                if (hosturl.charAt(hosturl.length() - 1) == '/')
                                    hosturl = hosturl.substring(0, hosturl.length() - 1);

                                FileUrl = hosturl + FileUrl;
                            }
                            // The absolute hash of the full URL forms the key "CacheKey"+hash,
                            // which maps to the local file path.
                            String hashkey = String.valueOf(Math.abs(FileUrl.hashCode()));

                            //making remote address linked to local cache address
                            new PrefManager(activity.getBaseContext()).SetStringValue("CacheKey" + hashkey, UploadSync.this.PassedModel.filePath);
                        }
                        //reload conversation


                        UploadFinish(true);

                        // The conversation reloads only when the last retrieved page is an
                        // AbstractFragment.
                        if (SystemPagesUtility.LastRetrived != null) {
                            if (SystemPagesUtility.LastRetrived instanceof AbstractFragment) {
                                ((AbstractFragment) SystemPagesUtility.LastRetrived).ReloadConversationFromThread();
                            }
                        }

                    } else {
                        UploadFinish(false);
                        Toast.makeText(activity, "خطا در ارسال فایل", Toast.LENGTH_LONG).show();
                    }
                } else {
                    UploadSync.this.mProgress.dismiss();

                    // For a non-200 status, the whole Response object is serialized with Gson and
                    // handed to JsonHelper.GetJsonBody.
                    Gson gson = new Gson();
                    String jsonR = gson.toJson(response);
                    try {
                        JSONObject jObject = new JSONObject(jsonR);
                        JsonHelper.GetJsonBody(jObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {

                // This path closes the dialog and runs the cleanup before it builds the message
                // shown to the user.
                UploadSync.this.mProgress.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                UploadSync.this.mProgress.dismiss();
                UploadFinish(false);

                String msg = "خطا در ارسال فایل";
                // The message is chosen in order: a 401 status, then a 404 status, then a
                // NETWORK-kind error, and otherwise the generic text set above.
                Response r = retrofitError.getResponse();
                if (r != null && r.getStatus() == 401) {
                    Log.e("ErrorHandler", "---------> access deny code=401");
                    msg = "عدم دسترسی برای ارسال فایل";
                } else if (r != null && r.getStatus() == 404) {
                    Log.e("ErrorHandler", "---------> access deny code=401");
                    msg = "ارسال فایل انجام نشد . لطفا پس از گذشت لحظاتی  دوباره امتحان نمایید";
                } else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    Log.e("ErrorHandler", "---------> An IOException occurred while communicating to the server");
                    msg = "ارسال فایل انجام نشد . لطفا از اتصال به اینترنت مطمئن شده سپس دوباره امتحان نمایید";
                }
                new AlertDialog.Builder(activity)
                        .setIcon(R.mipmap.ic_warning)
                        .setTitle("ارسال فایل")
                        .setMessage(msg)
                        .setPositiveButton("دوباره ارسال شود", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new task is built with the same constructor arguments and gets
                                // its own dialog and callback, because an AsyncTask instance
                                // cannot be executed twice.
                                new UploadSync(activity, mimeType, mimeTypeId, tempFilepath).execute(UploadSync.this.PassedModel);

                            }
                        })
                        .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                // The failure is also reported with a "413:" prefix; the results of that report
                // are ignored.
                ErrorReporting errorReporting = new ErrorReporting(activity.getBaseContext());
                String content = Common.Format("can not upload file to server -> message is : {message}", new dic("message", retrofitError.getMessage()));
                errorReporting.SendError("413:" + content, new CancelableCallback() {
                    @Override
                    public void onSuccess(Object o, Response response) {

                    }

                    @Override
                    public void onFailure(RetrofitError retrofitError) {

                    }
                });

                Log.e(TAG, "onFailure");

            }
        });

        this.restClient = new RestClient(url);

    }


    @Override
    public void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so mProgress is ready when
        // doInBackground sets its maximum.
        ShowDialog();
        ShowSendFile("");
    }


    @Override
    protected Boolean doInBackground(ApiTokenModel... args) {

        try {
            ApiTokenModel model = args[0];
            this.PassedModel = model;
            File f = new File(model.filePath);
            // The size is truncated to whole kilobytes: 5000 bytes gives 4 and 1023 bytes gives 0.
            zipFileSize_kb = f.length() / 1024l;
            // The long goes through a String to become an Integer for setMax.
            mProgress.setMax(Integer.valueOf(String.valueOf(this.zipFileSize_kb)));
            // writeTo streams the file in 4096-byte chunks and reports the cumulative kilobytes
            // after each read.
            TypedFile typedFile = new TypedFile(this.mimeTypeId, f) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    int nRead;
                    byte[] data = new byte[4096];
                    long readCount = 0;
                    File file = super.file();

                    FileInputStream in = new FileInputStream(file);
                    try {
                        while ((nRead = in.read(data)) != -1) {
                            readCount += nRead;
                            out.flush();
                            // Progress is published before each chunk is written: after three full
                            // chunks readCount is 12288, so "12" is sent.
                            publishProgress(String.valueOf(readCount / 1024));
                            out.write(data, 0, nRead);
                        }
                    } finally {
                        in.close();
                    }
                }
            };
            // The call receives the CancelableCallback, so the reply is handled there and not in
            // onPostExecute.
            this.restClient.getService().upload(typedFile, model.uniqueid, model.token, model.roletype, model.oriention, this.cancelable);

        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
            return false;
        }
        return true;
    }


    @Override
    protected void onProgressUpdate(String... progress) {
        // The string value is parsed back into an int and stored, so a rebuilt dialog starts from
        // the last value.
        this.mDialogProgress = Integer.valueOf(progress[0]);
        this.mProgress.setProgress(mDialogProgress);

    }


    @Override
    protected void onPostExecute(Boolean result) {

        // Only the result is logged; the dialog and cleanup are left to the callback.
        if (result) {
            Log.e(TAG, "Upload zip successfully");
        } else {
            Log.e(TAG, "Upload zip failed");
        }
    }


    /**
     * Sets MainActivity's upload count to one; UploadFinish sets it back to zero.
     */
    private void ShowSendFile(String data) {
        ((MainActivity) this.activity)._setUploadFileNumber(1);
    }

    public void ShowDialog() {
        this.mProgress = new ProgressDialog(this.activity);
        this.mProgress.setIndeterminate(false);
        this.mProgress.setProgress(this.mDialogProgress);
        this.mProgress.setMax(Integer.valueOf(String.valueOf(this.zipFileSize_kb)));
        this.mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.mProgress.setMessage("در حال بارگذاری " + this.mimeType + " ...");
        this.mProgress.setCancelable(false);
        this.mProgress.setButton(ProgressDialog.BUTTON_POSITIVE, "انصراف", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops callback delivery and the request under way, then runs cleanup; the dialog
                // closes by itself after the button.
                UploadSync.this.cancelable.cancel();
                UploadSync.this.restClient.cancelAll();
                UploadFinish(false);

            }
        });

        // Hides the dialog without cancelling anything, so the upload keeps running and the
        // callbacks still dismiss the dialog later.
        this.mProgress.setButton(ProgressDialog.BUTTON_NEUTRAL, "نمایش در پس زمینه", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadSync.this.mProgress.hide();

            }
        });

        this.mProgress.show();

    }

    /**
     * Deletes the temporary file only when it exists and its name contains the marker, compared
     * case-insensitively, and then sets MainActivity's upload count to zero.
     */
    private void UploadFinish(boolean isSuccess) {
        if (this.tempFilepath != null) {
            File f = new File(this.tempFilepath);
            if (f.exists() && f.getName().toLowerCase().contains("TmpSendFileToNabu".toLowerCase()))
                f.delete();
        }
        ((MainActivity) this.activity)._setUploadFileNumber(0);
    }

    private void SetSendFilePercent() {
    }
}
