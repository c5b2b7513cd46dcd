/*
 * Drives the home page with a network available and holds helpers the other test classes import.
 * startHome builds the launcher activity and blocks until its start-up fetches have settled.
 * broadcastCity sends the same CityList_add broadcast the city screens send. prefs reads the app's
 * private SharedPreferences by file name. The tests cover the first-launch welcome, guide and
 * no-network dialog, the fetched default city, a city the server rejects, and saved cities being
 * fetched again on the next start.
 */
package cn.elvato.weather.activity;

import static cn.elvato.weather.AppTestSupport.broadcasts;
import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.passTime;
import static cn.elvato.weather.AppTestSupport.setNetwork;
import static cn.elvato.weather.AppTestSupport.waitFor;
import static cn.elvato.weather.activity.HomeOfflineTest.iconOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.elvato.weather.R;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeOnlineTest {

	@Before
	public void setUp() {
		freshApp();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Starts the app as the launcher does and waits until the default city is on the home page.
	 * Online, a first launch fetches the default twice and then updates the city list, so it also
	 * waits for the third city-list update, after which nothing of the launch is left running.
	 */
	static MainActivity startHome(String city) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With no network there are no list updates to wait for, so 0 makes the broadcast count
		// test always pass and only the city header decides.
		int updates = Utils.checkNwConnected(activity) ? 3 : 0;
		waitFor(city + " on the home page", () -> city.equals(text(activity, R.id.h_top_city))
				&& broadcasts(intent -> "CityList_add".equals(intent.getAction()) && intent.getIntExtra("type", 0) == 101) >= updates);
		return activity;
	}

	/** What the city screens send to the home page: type 100 adds a city, 102 makes it the default. */
	static void broadcastCity(MainActivity activity, int type, String cityId) {
		// Action and extra keys must match what the home page's receiver reads; type is an int and
		// cityID a string.
		Intent intent = new Intent("CityList_add");
		intent.putExtra("type", type);
		intent.putExtra("cityID", cityId);
		activity.sendBroadcast(intent);
	}

	@Test
	public void firstLaunchShowsWelcomeThenGuideThenNoNetworkDialog() {
		setNetwork(false);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View welcome = activity.findViewById(R.id.main_bg_welcome);
		View guide = activity.findViewById(R.id.main_bg_guide);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		// The welcome page stays up for 4 seconds before the guide replaces it, and the dialog
		// only follows the guide.
		passTime(4000);
		assertEquals(View.GONE, welcome.getVisibility());
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Another 5 seconds, 9 in all, hides the guide; with the network off the alert dialog then
		// shows.
		passTime(5000);
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// isFirstLaunch reads true once the first launch has run, so a true value marks every
		// later launch.
		assertTrue(prefs("APP_Launch_records").getBoolean("isFirstLaunch", false));
	}

	@Test
	public void laterLaunchShowsOnlyTheWelcomePage() {
		// commit writes synchronously, so the flag is on disk before the activity reads it in
		// onCreate.
		prefs("APP_Launch_records").edit().putBoolean("isFirstLaunch", true).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		passTime(4000);
		assertEquals(View.GONE, activity.findViewById(R.id.main_bg_welcome).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_bg_guide).getVisibility());
		// A later launch skips the guide, and no dialog appears with the network on.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onlineStartFetchesAndShowsTheDefaultCity() {
		MainActivity activity = startHome("广州");
		assertEquals("阵雨", text(activity, R.id.h_top_today_wt_icon_info));
		assertEquals("24 ~ 32℃", text(activity, R.id.h_top_today_wt_info_temperature));
		assertEquals("21 ~ 27℃", text(activity, R.id.h_bottom_r_yesterday_info));
		assertEquals("今天比昨天", text(activity, R.id.h_circle_info_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.h_circle_contain).getVisibility());
		// The shower condition gives the page the bg_rain background, checked by resource id like
		// the icon.
		assertEquals(R.drawable.bg_rain,
				shadowOf(activity.findViewById(R.id.main_includ_home_page).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.wt_shower, iconOf(activity, R.id.h_top_today_wt_icon));
		// The default city id is written after the page is shown, so it is polled.
		waitFor("the saved default", () -> "101280101".equals(prefs("weather_info").getString("default_city", "")));
	}

	@Test
	public void aCityTheServerDoesNotKnowToastsAndKeepsThePage() {
		MainActivity activity = startHome("广州");
		// Type 102 asks to make this id the default; the server doesn't know it.
		broadcastCity(activity, 102, "101999999");
		waitFor("the failure toast", () -> "天气更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed fetch leaves the previous city on the page.
		assertEquals("广州", text(activity, R.id.h_top_city));
	}

	@Test
	public void savedCitiesAreFetchedAgainOnTheNextStart() {
		MainActivity activity = startHome("广州");
		broadcastCity(activity, 100, "101010100");
		// Type 100 adds the city, so the shared weather list grows from 1 to 2 entries.
		waitFor("two cities", () -> WeatherQueryManage.sCityWeatherList.size() == 2);
		// Back on the home page finishes the activity rather than leaving it in the background.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The preference file holds one value per saved city. The values are compared as a set, so
		// neither their keys nor their order matter.
		assertEquals(new HashSet<>(Arrays.asList("101280101", "101010100")), new HashSet<>(prefs("db_add_citylist").getAll().values()));

		MainActivity next = startHome("广州");
		// The bottom list gives each city's view the city id as its view id, so the id string
		// parsed as an int finds that row.
		waitFor("北京 in the bottom list", () -> WeatherQueryManage.sCityWeatherList.size() == 2
				&& next.findViewById(Integer.parseInt("101010100")) != null);
	}
}
