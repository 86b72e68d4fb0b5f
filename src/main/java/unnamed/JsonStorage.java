/*
 * Exposes FileStore's exists, read, save and delete under JSON-named methods, each passing the
 * file name straight through and returning FileStore's result unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** JSON files in the app's storage, kept through FileStore. */
public class JsonStorage extends FileStore {

    public JsonStorage(Context context) {
        super(context);
    }

    public boolean fileExists(String name) {
        return exists(name);
    }

    public JSONObject readJson(String name) {
        return read(name);
    }

    public boolean writeJson(JSONObject json, String name) {
        return save(json, name);
    }

    public boolean deleteFile(String name) {
        return delete(name);
    }
}
