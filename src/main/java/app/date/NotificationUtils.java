/*
 * Creates a notification channel group from an id and a visible name; the constructor exists only
 * from API 26, which RequiresApi makes callers check.
 */
package app.date;

import android.app.NotificationChannelGroup;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public abstract class NotificationUtils {
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

}
