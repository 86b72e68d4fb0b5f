package com.renmebex.kalangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmebex.kalangan.tab.OnlineLibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the app runs from the manifest's launcher activity as the host starts it, the terms
 * overlay is agreed through its own button, the home screen opens and then the library. Prints the
 * screens reached and saves screenshots of the home screen and the library under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends KalanganTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherAgreesTermsAndReachesHomeScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen reached: " + splash.getClass().getSimpleName());

        View overlay = splash.findViewById(R.id.layoutAgreement);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return overlay.getVisibility() == View.VISIBLE;
        });
        System.out.println("Terms overlay shown; agreeing");
        splash.findViewById(R.id.btn_agree).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        hostPlayerService();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen reached: " + home.getClass().getSimpleName());
        int[] buttons = {R.id.button_library, R.id.button_my_albums, R.id.button_bookmarks, R.id.button_highlights,
                R.id.button_download, R.id.button_currently_playing, R.id.image_button_info, R.id.image_button_event};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertNotNull(MainActivity.playerService);

        screenshot(home, "target/home-screen.png");

        // A start from the splash screen goes on to the library, whose banners and pictures come
        // from the web service.
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineLibraryActivity.class.getName(), next.getComponent().getClassName());
        OnlineLibraryActivity library = Robolectric.buildActivity(OnlineLibraryActivity.class, next).setup().get();
        System.out.println("Screen reached: " + library.getClass().getSimpleName());
        // The slider's pager scrolls as it is drawn: frames go on while time passes until the page
        // on screen shows its banner.
        ViewGroup pages = library.slider.findViewById(R.id.daimajia_slider_viewpager);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            draw(library);
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i);
                if (page.getLeft() == pages.getScrollX()) {
                    return ((ImageView) page.findViewById(R.id.daimajia_slider_image)).getDrawable() instanceof BitmapDrawable;
                }
            }
            return false;
        });
        screenshot(library, "target/library-screen.png");
        // The slider cycles on a timer of its own; stopped so that it posts nothing into later tests.
        library.slider.stopAutoCycle();
    }

    /** Draws the screen once, as the host does on each frame. */
    static Bitmap draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        return shot;
    }

    static void screenshot(Activity activity, String path) throws Exception {
        Bitmap shot = draw(activity);
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + path);
    }
}
