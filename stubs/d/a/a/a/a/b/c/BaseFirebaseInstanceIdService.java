// Local stand-in for the push-messaging service's token handler base class, which cannot be had here:
// a new token (an Intent extra "token", or a call to onNewToken) is kept in the app's preferences.
package d.a.a.a.a.b.c;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ui2.ActivityState;

public class BaseFirebaseInstanceIdService extends Service {
    public static final String TOKEN_KEY = "push-token";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent == null ? null : intent.getStringExtra("token");
        if (token != null) {
            onNewToken(token);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
        ((ActivityState) getApplication()).getPreferences().edit().putString(TOKEN_KEY, token).apply();
    }
}
