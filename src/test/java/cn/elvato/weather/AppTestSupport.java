/*
 * Shared setup for the Robolectric tests. A static block starts the local weather server once per
 * JVM and stores its address in the weather.server system property before any test reads it.
 * freshApp resets files and static lists between tests, and the other helpers drive the emulated
 * network, activity launches, broadcasts and the main looper.
 */
package cn.elvato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.elvato.weather.utils.Utils;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import stub.server.WeatherServer;

/** Test helpers: the stand-in server behind weather.server, the device's data folder, waiting. */
public final class AppTestSupport {

	public static final WeatherServer SERVER;
	static {
		try {
			SERVER = WeatherServer.start();
		} catch (Exception e) {
			// Wrapping the failure makes class initialisation fail, so every test that uses this
			// class errors out instead of running with no server.
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("weather.server", SERVER.url());
	}

	private AppTestSupport() {
	}

	/** A fresh install: the app's shared state cleared and its data folder present, as on a device. */
	public static void freshApp() {
		File dataFolder = new File("/data/data/cn.elvato.weather");
		dataFolder.mkdirs();
		// Deleting china_city.db means a test never starts with the copy that an earlier test left
		// behind.
		new File(dataFolder, "china_city.db").delete();
		// Static fields outlive each test in the same JVM, so they have to be reset by hand here.
		WeatherQueryManage.sCityWeatherList = null;
		Utils.sLstUserBehavior.clear();
	}

	/** Follows the activity that the given one started, as Android would, checking it is the expected one. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null means there is no active network; otherwise a connected Wi-Fi network is
		// reported.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** How many of the broadcasts that the app has sent so far match. */
	public static long broadcasts(Predicate<Intent> match) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(match).count();
	}

	/** Runs the main looper for the given time, as the device's clock would. */
	public static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The limit is ten seconds of wall time rather than looper time, because the condition may
		// depend on real worker threads.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives background threads time to make progress between looper
				// runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
