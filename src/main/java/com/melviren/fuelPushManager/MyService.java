package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/**
 * Keeps six countdowns persisted under "TimeToNotify" and posts one notification per countdown as
 * it passes zero, ticking once a second while any can still fire.
 */
public class MyService extends Service {

	int energyPushTimeLeft, reminderTimeLeft, healthTimeLeft, dailyTimeLeft,
			weaklyTimeLeft, monthlyTimeLeft;

	public static String EnergyText, ReminderText;
	public final String PackageName = "com.aag.christmas.train.mazesim2016";
	public static boolean isServiceActive = false, StopService = false;

	private final Handler mHandler = new Handler();
	// Real time up to which the timers are counted.
	long lastTick;

	/**
	 * Any exception during a tick stops the service rather than letting it crash.
	 */
	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {

				updateTime();
			} catch (Exception e) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService = false;
		// Removes any pending tick so only one chain of one-second ticks runs.
		stopTimer();

		Log.e("", " Service Start");

		// Start timer
		lastTick = SystemClock.elapsedRealtime();
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 1 is START_STICKY: the system may recreate the service after killing it, and the timers
		// then resume from the stored values.
		// Such a restart has no intent: its first tick also counts the time since they were stored.
		if (intent == null) {
			lastTick = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE)
					.getLong("LastTick", lastTick);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void updateTime() {
		Log.e("", " timer started ");

		// A stop request stores every timer past its window, so a later start notifies for none on its
		// first tick.
		if (StopService) {

			mHandler.removeCallbacks(mUpdateTime);

			Log.e("", " pause service called");

			// Store values between passes.
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", -1000);
			prefEditor.commit();

			prefEditor.putInt("ReminderCallDuration", -1);
			prefEditor.commit();

			prefEditor.putInt("healthTimer", -1);
			prefEditor.commit();

			prefEditor.putInt("dailyLeaderBoardTimer", -1);
			prefEditor.commit();

			prefEditor.putInt("weaklyLeaderBoardTimer", -1);
			prefEditor.commit();

			prefEditor.putInt("MonthlyLeaderBoardTimer", -1);
			prefEditor.commit();
			isServiceActive = false;

			stopSelf();

		} else {
			// Only the first tick after creation reloads from preferences; later ticks count down
			// the fields.
			if (!isServiceActive) {
				isServiceActive = true;

				// Restore preferences
				SharedPreferences settings = getSharedPreferences(
						"TimeToNotify", Context.MODE_PRIVATE);
				int energyPushTime = settings.getInt("TimeInMilis", 0);
				Log.e("", " energyPushTime = " + energyPushTime);

				int timeReminder = settings.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = " + timeReminder);

				energyPushTimeLeft = energyPushTime;
				reminderTimeLeft = timeReminder;

				healthTimeLeft = settings.getInt("healthTimer", 0);
				dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
				weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
				monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);

			}

			// The energy timer counts milliseconds; the others count one-second ticks.
			// A late tick, after a sleep or a restart, counts each whole second since the last one.
			int steps = (int) Math.max(1, (SystemClock.elapsedRealtime() - lastTick) / 1000);
			lastTick += steps * 1000L;
			energyPushTimeLeft = energyPushTimeLeft - 1000 * steps;

			Log.e("", "" + energyPushTimeLeft);

			// Store values between passes.
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			// Each value is written every tick so a restart loses at most about one second.
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.putLong("LastTick", lastTick);
			prefEditor.commit();

			reminderTimeLeft -= steps;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();

			// ............. Health Time Update .......

			healthTimeLeft = healthTimeLeft - steps;
			Log.e("Health Time Left", "" + healthTimeLeft);
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();

			// ............. End of Health Time Update .......

			// ............. Daily Leader Board Time Update .......

			dailyTimeLeft = dailyTimeLeft - steps;
			Log.e("Daily Time Left", "" + dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();

			// ............. End of Daily Leader Board Time Update .......

			// ............. Weekly Leader Board Time Update .......

			weaklyTimeLeft = weaklyTimeLeft - steps;
			Log.e("Weekly Time Left", "" + weaklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
			prefEditor.commit();

			// ............. End of Weekly Leader Board Time Update .......

			// ............. Monthly Leader Board Time Update .......

			monthlyTimeLeft = monthlyTimeLeft - steps;
			Log.e("Monthly Time Left", "" + monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();

			// ............. End of Monthly Leader Board Time Update .......

			if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000 * steps) {
				showPush("Energy is Full",
						"Your Energy is now Full!!\nCome back and continue your christmas jouney.",
						1);
			}

			// With one-tick steps only -1 qualifies: stored 1 gives 0, then -1 fires.
			// A late tick's window is as wide as its steps.
			if (reminderTimeLeft < 0 && reminderTimeLeft >= -steps) {
				showPush("Come Back!",
						"Cristmas Train needs some direction . Come and continue your christmas jouney.",
						2);
			}

			if (healthTimeLeft < 0 && healthTimeLeft >= -steps) {
				showPush("Your purchase is complete",
						"Your purchase is complete", 3);
			}

			if (dailyTimeLeft < 0 && dailyTimeLeft >= -steps) {
				showPush("Your upgrade is complete",
						"Your upgrade is complete", 4);
			}

			if (weaklyTimeLeft < 0 && weaklyTimeLeft >= -steps) {
				showPush("Weekly competition has ended",
						"Click to Claim Your Rewards", 5);
			}

			if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -steps) {
				showPush("Monthly competition has ended",
						"Click to Claim Your Rewards", 6);
			}

			// Stops only once every timer is past its firing window; otherwise schedules the next
			// tick.
			if (monthlyTimeLeft < -1 && weaklyTimeLeft < -1
					&& dailyTimeLeft < -1 && healthTimeLeft < -1
					&& reminderTimeLeft < -1
					&& energyPushTimeLeft < -1000) {

				Log.e("", " Stopping Service ");
				stopSelf();
			} else {
				mHandler.postDelayed(mUpdateTime, 1000);
			}
		}
	}

	/**
	 * The id both replaces an earlier notification of the same kind and serves as the
	 * PendingIntent request code.
	 */
	void showPush(CharSequence Headding, CharSequence disc, int id) {

		Log.e("showPush", Headding.toString());
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon;
		Resources res = getResources();
		try {
			icon = getPackageManager()
					.getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			// Falls back to a drawable named "app_icon" when the package is not installed.
			icon = res.getIdentifier("app_icon", "drawable", PackageName);
			e1.printStackTrace();
		}

		Notification notification = new Notification(icon, Headding,
				System.currentTimeMillis());

		Intent intent = getPackageManager().getLaunchIntentForPackage(
				PackageName);

		PendingIntent activity = PendingIntent.getActivity(this, id, intent,
				0);
		notification.setLatestEventInfo(this, Headding, disc, activity);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		if (mNotificationManager != null) {
			mNotificationManager.notify(id, notification);
		}
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);

		} catch (Exception e) {

		}
	}

}
