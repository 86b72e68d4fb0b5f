package unnamed;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/** Base of the app's screens. */
public class BaseActivity extends Activity {

    public void setupActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
