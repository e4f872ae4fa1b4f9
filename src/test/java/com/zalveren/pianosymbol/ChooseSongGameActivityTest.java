/*
 * Follows the launcher through its first and second start. On the first start it requests storage
 * and audio permissions and builds nothing until onRequestPermissionsResult reports them granted.
 * Then it builds the tabs, shows the promo dialog and schedules a daily repeating alarm whose
 * broadcast posts a notification that reopens the launcher. A second start, with the permissions
 * already granted and the first run done, builds the tabs at once with no dialog and no new alarm.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChooseSongGameActivityTest {

    /** Tabs only once the permission is granted; promo dialog and daily reminder on the first run only. */
    @Test
    public void startAsksPermissionThenBuildsTabsAndOnFirstRunOnlyShowsPromoAndSetsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        // The last permission request records what the launcher asked for.
        String[] asked = shadowOf((Activity) launcher).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, asked);
        // Before any answer there are no tabs, no dialog and no alarm.
        assertEquals(0, launcher.getTabHost().getTabWidget().getTabCount());
        assertNull(ShadowDialog.getLatestDialog());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Granting in the shadow makes permission checks agree with the granted result passed to
        // the callback.
        shadowOf(app).grantPermissions(asked);
        launcher.onRequestPermissionsResult(111, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Lets the posted work run before the screen is read.
        SongScreens.settle();
        // The first seven texts on screen, in view order, include the four tab labels Home,
        // Recent, Browse and Free play.
        assertEquals(Arrays.asList("Find", "Shop", "Instrument", "Home", "Recent", "Browse", "Free play"),
                SongScreens.texts(launcher.findViewById(android.R.id.content)).subList(0, 7));
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertTrue(SongScreens.texts(promo.getWindow().getDecorView()).contains(app.getString(R.string.tiles_promo_tiles_title)));

        // The reminder is scheduled for 20:30 local time and repeats every day.
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.getIntervalMs());
        // Sending the alarm's PendingIntent runs its receiver; settle lets it post the
        // notification.
        reminder.operation.send();
        SongScreens.settle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_title), posted.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification would open the launcher class.
        assertEquals(ChooseSongGameActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // The next start builds the tabs at once, with no promo dialog and no new alarm.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(reminder.operation);
        // The alarm was cancelled first, so any alarm seen now could only come from this second
        // start.
        ChooseSongGameActivity again = SongScreens.startLauncher();
        // Four tabs, built without waiting for a permission answer.
        assertEquals(4, again.getTabHost().getTabWidget().getTabCount());
        // The latest dialog is still the first run's promo, so no new dialog was shown.
        assertSame(promo, ShadowDialog.getLatestDialog());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
