// Stand-in for the support library's SwitchCompat: the framework Switch under the name layouts inflate.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Switch under the support library's class name. Everything it does comes from the framework
 * Switch; only the constructor that layout inflation uses is declared.
 */
public class SwitchCompat extends Switch {

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
