package unnamed;

import android.view.View;

/** The slider's animation: the incoming item fades in. */
public class CustomSliderAnimation {

    public void animateIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(400);
    }
}
