/*
 * Seeds the six countdowns from the comma-separated -Dtimers property into the "TimeToNotify"
 * preferences, starts MyService under Robolectric, then advances the paused main looper one
 * simulated second at a time. Each second it prints any notification with ids 1 to 6 that is new
 * or was replaced, and at second -Dstop it sets the static MyService.StopService flag. The loop
 * ends when the service stops itself or BOUND seconds pass, and then the stored countdowns are
 * printed.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

/**
 * The game's part, run by hand (see README): stores the countdowns given by -Dtimers, starts
 * MyService, and after -Dstop seconds, when given, asks it to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/**
	 * Upper limit in simulated seconds, so a service that never stops itself cannot loop forever.
	 */
	static final int BOUND = 600;

	@Test
	public void run() {
		// Needs at least six entries, one per key in MyServiceTest.KEYS; fewer throws
		// ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException.
		String[] timers = System.getProperty("timers", "2000,1,3,0,5,6").split(",");
		// The default -1 never equals a loop second, which starts at 0, so no stop is requested.
		int stop = Integer.getInteger("stop", -1);
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < MyServiceTest.KEYS.length; i++) {
			editor.putInt(MyServiceTest.KEYS[i], Integer.parseInt(timers[i].trim()));
		}
		editor.commit();
		ShadowService service = shadowOf(
				Robolectric.buildService(MyService.class).create().startCommand(0, 1).get());
		ShadowNotificationManager posted = shadowOf(
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		System.out.println("Running for at most " + BOUND + " seconds");
		// Sized 7 so that notification ids 1 to 6 index it directly; slot 0 is unused.
		Notification[] seen = new Notification[7];
		int second = 0;
		while (!service.isStoppedBySelf() && second < BOUND) {
			if (second == stop) {
				MyService.StopService = true;
				System.out.println("second " + second + ": stop requested");
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			second++;
			for (int id = 1; id <= 6; id++) {
				Notification notification = posted.getNotification(id);
				// The identity comparison prints a notification again only if the id was reposted
				// with a new object.
				if (notification != null && notification != seen[id]) {
					seen[id] = notification;
					System.out.println("second " + second + ": notification " + id + " \""
							+ shadowOf(notification).getContentTitle() + "\" \""
							+ shadowOf(notification).getContentText() + "\" opens "
							+ shadowOf(notification.contentIntent).getSavedIntent().getComponent()
									.flattenToShortString());
				}
			}
		}
		System.out.println("after " + second + " seconds, stopped itself: " + service.isStoppedBySelf());
		for (String key : MyServiceTest.KEYS) {
			System.out.println(key + " = " + prefs.getInt(key, 0));
		}
	}
}
