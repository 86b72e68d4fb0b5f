/*
 * showDialog prepares the caller's Dialog with no title bar, the popup layout and cancelling
 * allowed. It passes the title, message and three buttons through setText, shows the dialog and
 * returns the same object.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renmebex.kalangan.R;

/**
 * Fills the given dialog with the popup layout: title, message and up to three buttons. A null
 * text hides its button (or the title); each button runs its listener.
 */
public class CustomDialogBuilder {

    public Context context;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public Dialog showDialog(String title, String message, String positive, String neutral, String negative,
                             View.OnClickListener positiveListener, View.OnClickListener neutralListener,
                             View.OnClickListener negativeListener, Dialog dialog) {
        // requestWindowFeature has to come before setContentView, because the platform throws once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_popup);
        dialog.setCancelable(true);
        // The title and message get a null listener, so only the buttons react to clicks; a null
        // message is hidden as well.
        setText((TextView) dialog.findViewById(R.id.download_dialog_title), title, null);
        setText((TextView) dialog.findViewById(R.id.download_dialog_msg), message, null);
        setText((Button) dialog.findViewById(R.id.btn_positive), positive, positiveListener);
        setText((Button) dialog.findViewById(R.id.btn_nutral), neutral, neutralListener);
        setText((Button) dialog.findViewById(R.id.btn_negative), negative, negativeListener);
        dialog.show();
        return dialog;
    }

    /**
     * Buttons pass through here too, since Button extends TextView; GONE also frees the view's
     * layout space, unlike INVISIBLE.
     */
    public final void setText(TextView view, String text, View.OnClickListener listener) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        view.setOnClickListener(listener);
    }
}
