// Stand-in for the support library's Toolbar: the framework Toolbar under the name layouts inflate.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Toolbar under the support library's class name. Everything it does comes from the framework
 * Toolbar; only the constructors used by code and by layout inflation are declared.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
