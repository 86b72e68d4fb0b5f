package com.renmebex.kalangan.musicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;

import com.renmebex.kalangan.MainActivity;
import com.renmebex.kalangan.R;

import unnamed.AppConstants;

/**
 * The player screen: a play / pause button that drives the player service, and the start of the
 * chapter picked in the chapter list. The button is static so the service can update it.
 */
public class MusicPlayerActivity extends Activity {

    public static ImageButton playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_music_player);
        playButton = findViewById(R.id.button_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.playerService == null) {
                    return;
                }
                try {
                    if (MainActivity.playerService.isPlayerPlaying()) {
                        MainActivity.playerService.pause();
                    } else {
                        MainActivity.playerService.resume();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                refresh();
            }
        });
        // Opened from the chapter list for a chapter other than the one playing: start the chapter
        // that the list selected.
        if (MainActivity.playerService != null
                && !getIntent().getBooleanExtra(AppConstants.IntentExtras.EXTRA_MATCHES_PLAYING, true)) {
            try {
                MainActivity.playerService.playChapterAt(MainActivity.playerService.getCurrentIndex());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        refresh();
    }

    /**
     * Shows pause on the button while the service plays, play otherwise. Uses only the static
     * button, so it also works on an instance that was never attached; no-op without a button.
     */
    public void refresh() {
        if (playButton == null) {
            return;
        }
        boolean playing = false;
        try {
            playing = MainActivity.playerService != null && MainActivity.playerService.isPlayerPlaying();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        playButton.setImageResource(playing ? R.drawable.btn_pause_xml : R.drawable.btn_play_xml);
    }
}
