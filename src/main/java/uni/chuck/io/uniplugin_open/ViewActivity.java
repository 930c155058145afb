/*
 * Forwards an incoming data URI: the path from UriUtils.getUriPath is put under a custom scheme
 * and re-sent as a view intent, then this activity closes.
 */
package uni.chuck.io.uniplugin_open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class ViewActivity extends Activity {
    private static final String SCHEME = "scheme";
    private static final String TAG = "ViewActivity";

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.view_activity);
        // The launching intent must carry data; without it, this line throws NullPointerException.
        Log.d(TAG, "onCreate: " + getIntent().getData().toString());
        Uri uri = Uri.parse("qingteng://" + UriUtils.getUriPath(this, getIntent().getData()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        // Finishing right after dispatch keeps this relay activity from staying open.
        finish();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: " + intent.getDataString());
        super.onNewIntent(intent);
    }

}
