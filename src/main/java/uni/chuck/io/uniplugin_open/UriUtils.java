package uni.chuck.io.uniplugin_open;

import android.content.Context;
import android.net.Uri;

import com.privalio.qingteng.util.UriPathResolver;

/**
 * Local path of a URI handed to ViewActivity. The app's resolver does the work: a file: or
 * plain path is taken as it is, a content: URI is looked up in MediaStore or copied into the
 * external cache.
 */
public class UriUtils {

    public static String getUriPath(Context context, Uri uri) {
        return UriPathResolver.getPathFromUri(context, uri);
    }
}
