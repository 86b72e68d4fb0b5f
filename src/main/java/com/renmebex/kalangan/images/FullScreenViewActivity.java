package com.renmebex.kalangan.images;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.renmebex.kalangan.R;

/** Full-screen image view (a stand-in); its play button is static so the player service can update it. */
public class FullScreenViewActivity extends Activity {

    public static ImageButton playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_screen_view);
        playButton = findViewById(R.id.button_play);
    }
}
