package unnamed;

import android.content.Context;

/** Cache helper held by the album screen. */
public class CacheHelper {

    public Context context;

    public CacheHelper(Context context) {
        this.context = context;
    }
}
