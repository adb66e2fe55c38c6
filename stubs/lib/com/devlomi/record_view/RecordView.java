/*
 * Stand-in for the record-view library (com.devlomi.record_view), which no registry serves: the
 * panel beside the record button. It shows the slide-to-cancel hint and the recording time, plays
 * the start and finish sounds, and reports the gesture that its RecordButton passes on.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordView extends LinearLayout {
    private final TextView hintView;
    private final TextView timeView;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBounds = 8;
    private boolean lessThanSecondAllowed = false;
    private int startSound;
    private int finishSound;
    private long startTime;
    private float startX;
    private boolean recording;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        timeView = new TextView(context);
        hintView = new TextView(context);
        addView(timeView);
        addView(hintView);
    }

    /**
     * How far, in dp, the finger must slide to the left to cancel.
     */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBounds = cancelBounds;
    }

    public void setSmallMicColor(int color) {
        timeView.setTextColor(color);
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        hintView.setText(text);
    }

    /**
     * Raw sound resources played at the start and the end of a recording; 0 plays nothing.
     */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        // errorSound is ignored in this stub, so nothing plays when a recording is too short,
        // unlike the record-view library, which plays the error sound there.
        this.startSound = startSound;
        this.finishSound = finishSound;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        basketListener = listener;
    }

    void onActionDown(float x) {
        recording = true;
        startX = x;
        startTime = SystemClock.elapsedRealtime();
        timeView.setText("0:00");
        play(startSound);
        if (recordListener != null)
            recordListener.onStart();
    }

    void onActionMove(float x) {
        if (!recording)
            return;
        float bounds = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cancelBounds, getResources().getDisplayMetrics());
        if (startX - x > bounds) {
            recording = false;
            timeView.setText("");
            if (recordListener != null)
                recordListener.onCancel();
            // This stub calls the basket listener at once and shows no animation, whereas the
            // library calls it when its basket animation ends.
            if (basketListener != null)
                basketListener.onAnimationEnd();
        } else {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            timeView.setText(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60);
        }
    }

    void onActionUp() {
        if (!recording)
            return;
        recording = false;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null)
            return;
        if (recordTime < 1000 && !lessThanSecondAllowed) {
            recordListener.onLessThanSecond();
        } else {
            play(finishSound);
            recordListener.onFinish(recordTime);
        }
    }

    private void play(int sound) {
        if (sound == 0)
            return;
        MediaPlayer player = MediaPlayer.create(getContext(), sound);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
