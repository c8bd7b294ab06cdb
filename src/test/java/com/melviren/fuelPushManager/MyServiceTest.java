/*
 * Checks MyService's once-per-second countdown by running it on Robolectric's paused main looper.
 * start() writes six values to "TimeToNotify" and starts the service, tick() advances simulated
 * time, and stored() reads the values back. The tests cover the stored decrement, catching up
 * after a late tick and a restart, the notifications' content, when they fire, stopping by itself,
 * the StopService flag, and a tick that throws.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import game.LauncherActivity;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * The order matters: index i pairs with notification id i+1, and the first value steps by 1000
	 * per second while the rest step by 1.
	 */
	static final String[] KEYS = { "TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer" };

	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = context.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	final NotificationManager manager = context.getSystemService(NotificationManager.class);
	final ShadowNotificationManager posted = shadowOf(manager);

	/** Stores the six countdowns as the game does, then starts the service as Android does. */
	MyService start(Object... values) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < KEYS.length; i++) {
			if (values[i] instanceof Integer) {
				editor.putInt(KEYS[i], (Integer) values[i]);
			} else {
				editor.putString(KEYS[i], (String) values[i]);
			}
		}
		editor.commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	static void tick(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	int[] stored() {
		int[] values = new int[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// Returns 99 for a missing key, so an absent value is not mistaken for a stored 0.
			values[i] = prefs.getInt(KEYS[i], 99);
		}
		return values;
	}

	@Test
	public void countsDownEachSecondOfRealTimeAndStoresEachTick() {
		MyService service = start(5000, 5, 5, 5, 5, 5);
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		assertNull(service.onBind(null));
		tick(1);
		assertEquals("[4000, 4, 4, 4, 4, 4]", Arrays.toString(stored()));
		tick(2);
		assertEquals("[2000, 2, 2, 2, 2, 2]", Arrays.toString(stored()));
		// The next tick comes 2 s late (a sleep); then the process is killed and restarted 10 s later.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
		ShadowLooper.idleMainLooper();
		// The late tick takes off the full 2 s that passed, not 1 s: 2000 becomes 0 and 2 becomes
		// 0.
		assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(stored()));
		// Stops the old instance's timer so only the restarted instance ticks below.
		service.stopTimer();
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 10000);
		Robolectric.buildService(MyService.class).create().get().onStartCommand(null, 0, 1);
		tick(1);
		// The countdown resumes from stored time: 0 minus the 10 s gap minus the 1 s tick gives
		// -11, or -11000 for the first key.
		assertEquals("[-11000, -11, -11, -11, -11, -11]", Arrays.toString(stored()));
		assertEquals(6, posted.size());
	}

	@Test
	public void postsEachCountdownsNotificationOnceWithIconAndLauncher() {
		MyService service = start(0, 0, 0, 0, 0, 0);
		tick(1);
		String[][] expected = {
				{ "Energy is Full", "Your Energy is now Full!!\nCome back and continue your christmas jouney." },
				{ "Come Back!", "Cristmas Train needs some direction . Come and continue your christmas jouney." },
				{ "Your purchase is complete", "Your purchase is complete" },
				{ "Your upgrade is complete", "Your upgrade is complete" },
				{ "Weekly competition has ended", "Click to Claim Your Rewards" },
				{ "Monthly competition has ended", "Click to Claim Your Rewards" } };
		// getIdentifier returns 0 when no such drawable exists, which the next line rules out.
		int icon = context.getResources().getIdentifier("app_icon", "drawable", service.PackageName);
		assertTrue(icon != 0);
		for (int id = 1; id <= 6; id++) {
			Notification notification = posted.getNotification(id);
			assertEquals(expected[id - 1][0], shadowOf(notification).getContentTitle().toString());
			assertEquals(expected[id - 1][1], shadowOf(notification).getContentText().toString());
			assertEquals(icon, notification.icon);
			// The mask checks only the auto-cancel bit, whatever other flags are set.
			assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
			assertEquals(new ComponentName(service.PackageName, LauncherActivity.class.getName()),
					shadowOf(notification.contentIntent).getSavedIntent().getComponent());
		}
		// After the shade is cleared, a further tick must not post again what has already fired.
		manager.cancelAll();
		tick(1);
		assertEquals(0, posted.size());
	}

	@Test
	public void firesOnTheTickThatTakesACountdownBelowZero() {
		start(2000, 2, 2, 2, 2, 2);
		// After two ticks the values reach 0 and 2000 - 2000 = 0, and nothing fires yet; the third
		// tick takes them below zero.
		tick(2);
		assertEquals(0, posted.size());
		tick(1);
		assertEquals(6, posted.size());
	}

	@Test
	public void stopsByItselfOnlyOnceAllSixArePastTheirWindows() {
		// Each pass keeps one key one second behind the others and expects the service to wait for
		// it, stopping only at the third tick.
		for (int late = 0; late < KEYS.length; late++) {
			Object[] values = { 0, 0, 0, 0, 0, 0 };
			values[late] = late == 0 ? 1000 : 1;
			MyService service = start(values);
			tick(2);
			assertFalse(KEYS[late], shadowOf(service).isStoppedBySelf());
			tick(1);
			assertTrue(KEYS[late], shadowOf(service).isStoppedBySelf());
		}
	}

	@Test
	public void stopRequestStoresTheTimersPastTheirWindowsAndStops() {
		MyService service = start(5000, 5, 5, 5, 5, 5);
		tick(1);
		MyService.StopService = true;
		tick(1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick(5);
		// After the stop, the values stay at -1 (or -1000) through five more ticks, so the timer
		// no longer runs.
		assertEquals("[-1000, -1, -1, -1, -1, -1]", Arrays.toString(stored()));
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		tick(1);
		// A fresh start with these stored negatives posts nothing.
		assertEquals(0, posted.size());
	}

	@Test
	public void aTickThatThrowsStopsTheService() {
		// The string under healthTimer makes the first tick fail, which is expected to end the
		// service.
		MyService service = start(5000, 5, "five", 5, 5, 5);
		tick(1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
