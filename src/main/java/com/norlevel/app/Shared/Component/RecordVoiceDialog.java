/*
 * Shows a dialog anchored to the bottom of the screen, where the user records microphone audio
 * into a cache file, previews it, and on accept uploads it tagged with the given unique id. The
 * record view's callbacks drive a single MediaRecorder. Start creates and starts it, cancel and
 * finish stop and release it, and finish also loads the file into the audio viewer. Stopping the
 * dialog, or a take under one second, releases any recorder left open. The path is fixed in the
 * constructor, so every take in a dialog writes to the same file.
 */
package com.norlevel.app.Shared.Component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.devlomi.audioview.AudioViewer;
import com.devlomi.audioview.IAcceptAudioListener;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.norlevel.app.R;
import com.norlevel.app.model.ApiTokenModel;
import com.norlevel.app.util.FileHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.UploadSync;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordVoiceDialog extends Dialog implements IAcceptAudioListener {

    private Context ctx = null;
    /**
     * Set at the end of the constructor; recording, preview and upload all use this one path.
     */
    private String mFileName =null;
    private MediaRecorder mRecorder = null;

    AudioViewer audioView=null;
    View panel_AudioView =null;
    View panel_RecordView = null;
    String unique_Id =null;

    public RecordVoiceDialog(Context ctx, String unique_id){
        super(ctx);
        this.ctx =ctx;
        this.unique_Id = unique_id;

        setContentView(R.layout.component_record_voice);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        panel_AudioView = findViewById(R.id.panel_AudioView);
        panel_AudioView.setVisibility(View.GONE);

        panel_RecordView = findViewById(R.id.record_view);

        TextView txt_dialog_title = findViewById(R.id.txt_dialog_title);
        if(txt_dialog_title!=null)
            txt_dialog_title.setText("");

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Anchors the window at the bottom-left at full width with no offset.
        windowParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
        windowParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.x = 0;
        windowParams.y = 0;
        getWindow().setAttributes(windowParams);


        Button btn_Cancel = findViewById(R.id.btn_cancel);
        // With a cancel button present, the back key no longer cancels, so the button is the way
        // out; without one, the back key cancels.
        if(btn_Cancel!=null)
        {
            setCancelable(false);
            btn_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(); }
            });
        }
        else
            setCancelable(true);

        // This is the same view as panel_RecordView, typed for the record library's setup calls.
        RecordView recordView = findViewById(R.id.record_view);
        RecordButton recordButton = findViewById(R.id.record_button);
        recordButton.setRecordView(recordView);


        //Cancel Bounds
        recordView.setCancelBounds(8);

        recordView.setSmallMicColor(Color.parseColor("#c2185b"));

        //prevent recording under one Second
        recordView.setLessThanSecondAllowed(false);

        recordView.setSlideToCancelText("برای انصراف به چپ بکشید");

        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {

                // Any exception from stopping the preview is ignored, so recording still starts.
                try {audioView.stop();} catch (Exception ex){}
                onRecord(true);
            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                Log.d("RecordView", "onCancel");
                // Swipe-to-cancel stops and releases the recorder; nothing is loaded for preview.
                onRecord(false);
            }

            @Override
            public void onFinish(long recordTimeTick) {

                // Stopping first finalises the MPEG-4 file, so the viewer can read it.
                onRecord(false);

                try {
                    audioView.setDataSource(mFileName);
                    panel_AudioView.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLessThanSecond() {
                // Releases the recorder without stopping it first; no preview is loaded for this
                // take.
                finalizeResources();
            }
        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                Log.d("RecordView", "Basket Animation Finished");
            }
        });

        audioView = findViewById(R.id.audioViewer);
        audioView.setOnAcceptListener(this);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // getExternalCacheDir returns null when external storage is unavailable, and then this
        // line throws.
        mFileName = getContext().getExternalCacheDir().getAbsolutePath();
        // The name embeds the current yyyy-MM-dd date, so dialogs opened on the same day write to
        // the same file.
        mFileName += "/nabuaudiorecord"+currentDate()+".mp3";
    }
    /**
     * Formats the device's current local date as year-month-day, with month and day padded to two
     * digits.
     */
    public String currentDate(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }
    private void onRecord(boolean start) {

        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // A new recorder is made for each take; source must be set before format, and file and
        // encoder after format, all before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4 );
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // Not prepared, so not started; stopRecording or finalizeResources releases it.
            return;
        }

        mRecorder.start();
    }

    /**
     * Stop must come before release. MediaRecorder.stop throws a RuntimeException if no valid
     * audio was captured (or recording never started); the recorder is released all the same.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
        }
        mRecorder.release();
        mRecorder = null;
    }


    /**
     * Opens a 44100 Hz mono AudioRecord and starts it briefly to check the microphone. It throws
     * if the record is not stopped after construction or not recording after start. The finally
     * block releases it once the constructor has returned.
     */
    private void validateMicAvailability() throws Exception {

        int BUFFER_SIZE = 44100;

        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_DEFAULT, BUFFER_SIZE);
        try {
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                throw new Exception("Mic didn't successfully initialized");
            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                throw new Exception("Mic is in use and can't be accessed");
            } else {
                recorder.stop();
            }
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    private void UploadFileToServer(Context context, String mime, String unique_id, String fileName) {

        // Builds the upload model from the stored user token and role type, with the oriention
        // field fixed at 1.
        PrefManager prefManager = new PrefManager(context);
        ApiTokenModel model = new ApiTokenModel();
        model.uniqueid = unique_id;
        model.filePath = fileName;
        model.token = prefManager.UserToken();
        model.roletype = prefManager.RoleType();
        model.oriention = 1;

        // The cast needs the dialog to be built with an Activity context; any other context throws
        // ClassCastException.
        UploadSync task = new UploadSync((Activity) context,"صوت",mime,null);

        task.execute(model);
    }

    @Override
    public void onStop() {
        // Runs when the dialog stops, e.g. after dismiss, and releases a recorder still open from
        // an unfinished take.
        super.onStop();
        finalizeResources();
    }

    private void finalizeResources() {
        // The null check makes this do nothing after stopRecording, which already cleared the
        // field.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }


    /**
     * The constructor registers this with the audio viewer; it uploads the recorded file and then
     * closes the dialog.
     */
    @Override
    public void onAccept() {
        String mimeType = FileHelper.getMimeType(mFileName);
        UploadFileToServer(ctx, mimeType, unique_Id, mFileName);

        // Dismissing leads to onStop, which releases any recorder still held.
        dismiss();
    }
}
