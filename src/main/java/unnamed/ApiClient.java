/*
 * Sends one form-encoded POST and parses the body as a JSON object; request and execute just call
 * post. A non-2xx status returns null without a log entry. Any exception, from encoding through
 * the connection to JSON parsing, is logged and also yields null.
 */
package unnamed;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Client of the app's web service: form-encoded POST, JSON object answer. */
public class ApiClient {

    /** Posts the parameters to the URL; the answer as JSON, or null on any failure. */
    public JSONObject post(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Puts '&' only between pairs, so a=1 and b="x y" become a=1&b=x+y, because
                // URLEncoder turns a space into '+'. A null key or value throws inside encode and
                // ends as null.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 10 s to connect and 15 s between reads; a timeout throws and is
            // handled as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division maps 200–299 to 2; for example, 404 gives 4 and the method returns
            // null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads until read returns -1 at the end of the stream. The bytes are decoded as
                // UTF-8 only once all have arrived, so a multi-byte character split across two
                // buffers stays whole.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("ApiClient", "Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public JSONObject request(String url, Map<String, String> params) {
        return post(url, params);
    }

    public JSONObject execute(String url, Map<String, String> params) {
        return post(url, params);
    }
}
