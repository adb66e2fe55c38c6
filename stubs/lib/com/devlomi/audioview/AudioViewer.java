/*
 * Stand-in for the audioview library (com.devlomi.audioview), which no registry serves: plays back
 * a recorded file with a play / pause button, and an accept button that reports to its listener.
 */
package com.devlomi.audioview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;

public class AudioViewer extends LinearLayout {
    private final MediaPlayer player = new MediaPlayer();
    private final Button playButton;
    private IAcceptAudioListener acceptListener;

    public AudioViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        playButton = new Button(context);
        playButton.setText("پخش");
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
                playButton.setText("پخش");
            } else {
                player.start();
                playButton.setText("توقف");
            }
        });
        Button acceptButton = new Button(context);
        acceptButton.setText("ارسال");
        acceptButton.setOnClickListener(v -> {
            if (acceptListener != null)
                acceptListener.onAccept();
        });
        addView(playButton);
        addView(acceptButton);
        player.setOnCompletionListener(mp -> playButton.setText("پخش"));
    }

    public void setDataSource(String path) throws IOException {
        player.reset();
        player.setDataSource(path);
        player.prepare();
        playButton.setText("پخش");
    }

    public void stop() {
        if (player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
        playButton.setText("پخش");
    }

    public void setOnAcceptListener(IAcceptAudioListener listener) {
        acceptListener = listener;
    }
}
