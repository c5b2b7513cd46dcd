/*
 * Covers the home page's share button, the background WeatherService with its notification and
 * timer, the version check with its download and install, and usage reporting. Tests reach
 * WeatherService's private timer and static sTimePeriod through reflection, so those field names
 * must stay. They also read what SERVER recorded or was told to answer. Everything a test changes
 * outside the app is put back before it ends: the default time zone, SERVER's version and the
 * network. Later tests depend on those values.
 */
package cn.elvato.weather.activity;

import static cn.elvato.weather.AppTestSupport.SERVER;
import static cn.elvato.weather.AppTestSupport.broadcasts;
import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.passTime;
import static cn.elvato.weather.AppTestSupport.setNetwork;
import static cn.elvato.weather.AppTestSupport.waitFor;
import static cn.elvato.weather.activity.HomeOnlineTest.prefs;
import static cn.elvato.weather.activity.HomeOnlineTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.elvato.weather.R;
import cn.elvato.weather.service.WeatherService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareNotifyUpdateReportTest {

	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void shareHandsTheChangesToTheShareSheetOnce() {
		MainActivity home = startHome("广州");
		View share = home.findViewById(R.id.h_top_share);
		share.performClick();
		// A second tap while the first share is in progress must not start a second chooser.
		share.performClick();
		waitFor("the share sheet", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("天气变化提醒", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The numbers come from the sample data: today is 5 and 3 degrees warmer than yesterday,
		// and tomorrow is 6 and 4 degrees cooler than today.
		assertEquals("今天比昨天日间升 5℃ , 夜间升 3℃,阵雨;\n明天比今天日间降 6℃ , 夜间降 4℃\n（来自天气）", text);
		// getNextStartedActivity consumes what it returns, so null here means only one chooser was
		// started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static Timer timer(WeatherService service) throws Exception {
		Field timer = WeatherService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		return (Timer) timer.get(service);
	}

	/** A cancelled timer takes no more tasks. */
	private static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 86400000L);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void serviceStartsAfterTenSecondsAndNotifiesEvenAfterHomeFinished() throws Exception {
		MainActivity home = startHome("广州");
		// The home page starts the service 10 seconds after launch; the recorded start intent is
		// reused to build the service.
		passTime(10000);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WeatherService.class.getName(), start.getComponent().getClassName());
		// Home is finished before the service runs, so the notification can't depend on the
		// activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class, start).create().startCommand(0, 1);
		WeatherService service = controller.get();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// RemoteViews must be applied to inflate the notification's layout before its texts can be
		// read.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(),
				new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("广州", ((TextView) view.findViewById(R.id.notify_cityname)).getText().toString());
		assertEquals("阵雨", ((TextView) view.findViewById(R.id.notify_wt_info)).getText().toString());
		// The publish time ends on the full hour.
		assertTrue(((TextView) view.findViewById(R.id.notify_wt_date)).getText().toString().endsWith(":00发布"));
		assertTrue(broadcasts(intent -> "update_weather_period".equals(intent.getAction())) > 0);
		Timer first = timer(service);
		controller.startCommand(0, 2);
		// A new start command replaces the timer and cancels the old one; destroy then cancels the
		// current one.
		assertTrue(cancelled(first));
		controller.destroy();
		assertTrue(cancelled(timer(service)));
	}

	/**
	 * The service reads the wall clock through the default time zone, so a zone is chosen whose clock
	 * shows the slot's hour and 20 minutes now. The timer's wait runs on the real clock and can't be
	 * passed here; the test checks the wait that each slot sets before the next check.
	 */
	@Test
	public void eachSlotWaitsForTheNextSlot() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		Field period = WeatherService.class.getDeclaredField("sTimePeriod");
		period.setAccessible(true);
		setNetwork(false);
		try {
			for (int[] slot : new int[][] {{8, 3}, {11, 7}}) {
				// Milliseconds since midnight UTC; the offset below moves the local clock to the
				// slot's hour plus 20 minutes.
				long dayMillis = Instant.now().toEpochMilli() % 86400000L;
				// Slot 8 targets 30,000,000 ms (8:20). At 02:00 UTC, dayMillis is 7,200,000, so
				// the offset is 22,800,000 ms (+6h20m) and local time reads 08:20. The offset may
				// come out negative.
				TimeZone.setDefault(new SimpleTimeZone((int) ((slot[0] * 60 + 20) * 60000L - dayMillis), "slot"));
				ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
				// The service broadcasts the slot's hour in a time extra once it has handled that
				// slot.
				waitFor(slot[0] + ":15 slot", () -> broadcasts(intent -> intent.getIntExtra("time", 0) == slot[0]) > 0);
				// Slot 8 sets a 3-hour wait and slot 11 a 7-hour one, leading to 11:00 and 18:00.
				assertEquals(slot[1] * 3600000L, period.getLong(null));
				service.destroy();
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void higherVersionOffersTheUpgradeAndInstallsTheDownload() {
		// A higher server version makes the check offer an upgrade. finally restores 1, which the
		// other tests see.
		SERVER.setVersion(2);
		try {
			MainActivity home = startHome("广州");
			passTime(10000);
			waitFor("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("发现新版本"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the install", () -> shadowOf(home).peekNextStartedActivity() != null);
			Intent install = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the downloaded package file, which must be non-empty.
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			SERVER.setVersion(1);
		}
	}

	@Test
	public void sameVersionOffersNothing() {
		startHome("广州");
		passTime(10000);
		long end = System.currentTimeMillis() + 300;
		// There is no event to wait for when nothing is offered, so 300 ms of real time pass
		// before checking that no dialog appeared.
		waitFor("the version check", () -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Each post's ModularUseLog field is JSON text, searched as a plain substring for the exact
	 * EventName pair.
	 */
	private static boolean reported(String event) {
		for (Map<String, String> post : SERVER.posts("/ModularUseLog.ashx")) {
			if (post.get("ModularUseLog").contains("\"EventName\":\"" + event + "\"")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void usageIsReportedOnFinishOrOnTheNextOnlineResume() {
		MainActivity home = startHome("广州");
		home.findViewById(R.id.h_top_today_wt_contain).performClick();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Online, finishing the home page posts the usage collected during the visit.
		waitFor("the report", () -> reported("今天天气"));

		setNetwork(false);
		MainActivity offline = startHome("广州");
		offline.findViewById(R.id.includ_home_tomorrow_temp_page).performClick();
		offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Offline, the usage stays in db_userbehavior_data with isNeedSave set, and nothing is
		// posted.
		assertTrue(prefs("db_userbehavior_data").getBoolean("isNeedSave", false));
		assertFalse(reported("明天天气"));

		setNetwork(true);
		startHome("广州");
		// The next online start posts the stored usage and clears the flag.
		waitFor("the report", () -> reported("明天天气"));
		assertFalse(prefs("db_userbehavior_data").getBoolean("isNeedSave", false));
	}
}
