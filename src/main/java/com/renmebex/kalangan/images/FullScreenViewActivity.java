package com.renmebex.kalangan.images;

import android.app.Activity;
import android.widget.ImageButton;

/** Full-screen view of an image album's pictures; its play button is static so the player service can update it. */
public class FullScreenViewActivity extends Activity {

    public static ImageButton playButton;
}
