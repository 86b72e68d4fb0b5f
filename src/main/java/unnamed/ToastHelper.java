/*
 * Shows a short or long toast for the given activity and returns it, so the caller can cancel it
 * later.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/** Toasts shown over one layout of a screen. */
public class ToastHelper {

    public Activity activity;
    public int anchorId;

    public ToastHelper(Activity activity, int anchorId) {
        this.activity = activity;
        this.anchorId = anchorId;
    }

    public Toast show(String message, boolean longDuration) {
        Toast toast = Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        View anchor = activity.findViewById(anchorId);
        // The anchor only decides placement: when that layout is in the current screen the toast
        // is centred, otherwise it keeps the default position.
        if (anchor != null) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
        return toast;
    }
}
