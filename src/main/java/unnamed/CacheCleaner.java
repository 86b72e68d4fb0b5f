/*
 * clean() walks the cache folder depth-first through delete(), removing its files and subfolders
 * but keeping the folder itself.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Empties the app's cache folder when the app quits. */
public class CacheCleaner {

    public Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        delete(context.getCacheDir(), false);
    }

    public final void delete(File file, boolean self) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there.
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
