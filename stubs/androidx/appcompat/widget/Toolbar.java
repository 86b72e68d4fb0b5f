// Stand-in for the support library's Toolbar: the framework Toolbar under the name layouts inflate.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Toolbar under the support library's class name. Everything it does comes from the framework
 * Toolbar; only the constructor that layout inflation uses is declared.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
