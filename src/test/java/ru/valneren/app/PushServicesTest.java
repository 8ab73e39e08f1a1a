package ru.valneren.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deliveredMessageIsNotified() {
        Intent message = new Intent(app.getPackageName() + ".PUSH_MESSAGE")
                .putExtra("title", "News").putExtra("body", "A new song");
        Robolectric.buildService(AppFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new song", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStored() {
        Intent token = new Intent().putExtra("token", "t-42");
        Robolectric.buildService(AppFirebaseInstanceIdService.class, token).create().startCommand(0, 1);
        assertEquals("t-42", app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("push-token", null));
    }
}
