package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A popup with a title, a message and up to three buttons, shown through CustomDialogBuilder. */
public class ConfirmDialog extends CustomDialogBuilder {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public Dialog show(String title, String message, String positive, String neutral, String negative,
                       View.OnClickListener positiveListener, View.OnClickListener neutralListener,
                       View.OnClickListener negativeListener, Dialog dialog) {
        return showDialog(title, message, positive, neutral, negative, positiveListener, neutralListener,
                negativeListener, dialog);
    }
}
