/*
 * Drives the city list, city search and locate flows from a home page opened on 广州, using real
 * broadcasts and the local server for each added city. Helpers open screens by clicking and then
 * following the started intent, add cities by broadcast and wait on the shared static city list,
 * and read list rows after making the ListView build its children. A Geocoder shadow replaces
 * address lookups, so a planted GPS fix resolves to the city name a test chooses.
 */
package cn.elvato.weather.activity;

import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.next;
import static cn.elvato.weather.AppTestSupport.waitFor;
import static cn.elvato.weather.activity.HomeOnlineTest.broadcastCity;
import static cn.elvato.weather.activity.HomeOnlineTest.prefs;
import static cn.elvato.weather.activity.HomeOnlineTest.startHome;
import static cn.elvato.weather.activity.HomeOnlineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvato.weather.R;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.bean.WeatherInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityScreensTest.CityGeocoder.class)
public class CityScreensTest {

	private MainActivity mHome;

	@Before
	public void setUp() {
		// freshApp runs first, so the home page starts with only 广州 in the shared list.
		freshApp();
		mHome = startHome("广州");
	}

	private CitylistActivity openCityList() {
		mHome.findViewById(R.id.h_top_city).performClick();
		return next(mHome, CitylistActivity.class);
	}

	private CitySearchActivity openSearch() {
		CitylistActivity cityList = openCityList();
		cityList.findViewById(R.id.citylist_add).performClick();
		return next(cityList, CitySearchActivity.class);
	}

	private void addCity(String cityId, int count) {
		// The tests add cities with broadcast type 100; they wait on the list size because the
		// fetch finishes on another thread.
		broadcastCity(mHome, 100, cityId);
		waitFor(count + " cities", () -> WeatherQueryManage.sCityWeatherList.size() == count);
	}

	private static String rowText(ListView list, int position, int id) {
		// populateItems makes the ListView create its row views, which a test would not otherwise
		// lay out.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** The city's entry in the app's shared city list, or null. */
	private static WeatherInfo city(String name) {
		// Matches the Chinese name without the 市 that search rows show, so 广元市 in a row is found
		// here as 广元.
		for (WeatherInfo info : WeatherQueryManage.sCityWeatherList) {
			if (name.equals(info.getCityNameCn())) {
				return info;
			}
		}
		return null;
	}

	private static boolean hasCity(String name) {
		return city(name) != null;
	}

	@Test
	public void cityListRowTapMakesTheCityTheDefault() {
		addCity("101010100", 2);
		CitylistActivity cityList = openCityList();
		ListView list = (ListView) cityList.findViewById(R.id.citylist_listview);
		assertEquals(2, list.getCount());
		// Row order is not fixed, so 北京's index comes from the first row's name, and the other row
		// is 广州.
		int beijing = "北京".equals(rowText(list, 0, R.id.citylist_item_cityname)) ? 0 : 1;
		// Only the end of the text is checked, because the row text begins with other content.
		assertTrue(rowText(list, 1 - beijing, R.id.citylist_item_wt_tempe).endsWith("日间升5℃ 夜间升3℃"));
		assertTrue(shadowOf(((android.widget.ImageView) list.getChildAt(beijing).findViewById(R.id.citylist_item_wt_icon))
				.getDrawable()).getCreatedFromResId() != 0);

		// Tapping a row closes the list, and the home page switches to that city in the
		// background, which is why the test waits.
		list.performItemClick(list.getChildAt(beijing), beijing, beijing);
		assertTrue(cityList.isFinishing());
		waitFor("北京 on the home page", () -> "北京".equals(text(mHome, R.id.h_top_city)));
	}

	private static View row(ListView list, String name) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(rowText(list, i, R.id.citylist_item_cityname))) {
				return list.getChildAt(i);
			}
		}
		// Fails with the city's name, so a missing row is reported plainly.
		throw new AssertionError(name + " is not in the list");
	}

	@Test
	public void deleteModeRemovesCitiesAndHandsOnTheDefault() {
		addCity("101010100", 2);
		addCity("101020100", 3);
		CitylistActivity cityList = openCityList();
		ListView list = (ListView) cityList.findViewById(R.id.citylist_listview);
		View shanghai = row(list, "上海");
		// Tapping 上海 outside delete mode makes it the default, which is saved under default_city.
		list.performItemClick(shanghai, list.indexOfChild(shanghai), 0);
		waitFor("上海 saved as the default", () -> "101020100".equals(prefs("weather_info").getString("default_city", "")));

		cityList = openCityList();
		list = (ListView) cityList.findViewById(R.id.citylist_listview);
		View del = cityList.findViewById(R.id.citylist_del);
		// The first del click enters delete mode and shows each row's remove mark.
		del.performClick();
		assertEquals(View.VISIBLE, row(list, "广州").findViewById(R.id.citylist_item_xx).getVisibility());
		long now = SystemClock.uptimeMillis();
		// A touch near the top right edge of the list leaves delete mode and hides the marks
		// again.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 5, 5, 0));
		assertEquals(View.GONE, row(list, "广州").findViewById(R.id.citylist_item_xx).getVisibility());

		del.performClick();
		// Removing 广州, which is not the default, keeps 上海 as the default and leaves 北京 unmarked.
		row(list, "广州").findViewById(R.id.citylist_item_xx).performClick();
		assertEquals(2, WeatherQueryManage.sCityWeatherList.size());
		assertTrue(city("上海").isDefault());
		assertFalse(city("北京").isDefault());

		// Removing the default 上海 passes the default to 北京, the only city left, both on screen and
		// in the saved prefs.
		row(list, "上海").findViewById(R.id.citylist_item_xx).performClick();
		assertEquals(1, WeatherQueryManage.sCityWeatherList.size());
		waitFor("北京 on the home page and saved", () -> "北京".equals(text(mHome, R.id.h_top_city))
				&& "101010100".equals(prefs("weather_info").getString("default_city", "")));

		// With one city left, delete mode shows no remove mark on it.
		del.performClick();
		assertEquals(View.GONE, row(list, "北京").findViewById(R.id.citylist_item_xx).getVisibility());
	}

	@Test
	public void searchListsChineseAndPinyinMatchesAndAddsTheTappedCity() throws Exception {
		CitySearchActivity search = openSearch();
		EditText field = (EditText) search.findViewById(R.id.citysearch_search_etxt);
		ListView results = (ListView) search.findViewById(R.id.citysearch_result_list);
		// 广 matches three cities by their Chinese names and guang matches the same three by
		// pinyin, while 州 matches none; an empty field hides the result list.
		field.setText("广");
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(3, results.getAdapter().getCount());
		field.setText("guang");
		assertEquals(3, results.getAdapter().getCount());
		field.setText("州");
		assertEquals(0, results.getAdapter().getCount());
		field.setText("");
		assertEquals(View.GONE, results.getVisibility());

		field.setText("guangyuan");
		assertEquals("广元市", rowText(results, 0, R.id.searchlist_cityname));
		// Tapping the match closes search and adds the city in the background.
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertTrue(search.isFinishing());
		waitFor("广元 in the city list", () -> hasCity("广元"));
		// Destroying the screen must close its database, which the test checks by reading the
		// private mSQLDb field through reflection.
		new Instrumentation().callActivityOnDestroy(search);
		Field database = CitySearchActivity.class.getDeclaredField("mSQLDb");
		database.setAccessible(true);
		assertFalse(((SQLiteDatabase) database.get(search)).isOpen());
	}

	@Test
	public void hotCityLabelsAddNewCitiesAndCloseOnKnownOnes() {
		CitySearchActivity search = openSearch();
		// 广州 is already listed, so its label only closes search; 深圳 is new, so it is added and the
		// list grows to two cities.
		search.findViewById(R.id.citysearch_gz).performClick();
		assertTrue(search.isFinishing());
		CitySearchActivity again = openSearch();
		again.findViewById(R.id.citysearch_sz).performClick();
		waitFor("深圳 in the city list", () -> hasCity("深圳"));
		assertEquals(2, WeatherQueryManage.sCityWeatherList.size());
	}

	@Test
	public void tenCitiesAreTheLimit() {
		// These nine ids plus 广州 make ten cities, each added and awaited in turn.
		String[] ids = {"101010100", "101020100", "101280601", "101280800", "101281601", "101070201", "101050101", "101220101", "101210101"};
		for (int i = 0; i < ids.length; i++) {
			addCity(ids[i], i + 2);
		}
		CitySearchActivity search = openSearch();
		search.findViewById(R.id.citysearch_xm).performClick();
		// An eleventh city is refused with a toast, and search stays open.
		assertEquals("最多只能添加10个城市", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}

	private static void setFix(Context context, String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The coordinates only give the planted fix a value; the shadow geocoder ignores them and
		// returns sAddresses.
		fix.setLatitude(23.02);
		fix.setLongitude(113.12);
		ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality(city);
		// This is static, so the shadow instance behind the app's Geocoder sees the address set
		// here.
		CityGeocoder.sAddresses = Collections.singletonList(address);
	}

	/** Names the place of a fix, for every Geocoder the app creates. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Empty by default, so without a planted address every lookup finds nothing.
		 */
		static List<Address> sAddresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return sAddresses;
		}
	}

	@Test
	public void locateAddsTheCityOfTheFix() {
		CitySearchActivity search = openSearch();
		setFix(search, "佛山市");
		// A system prompt pauses the screen, which then resumes without being stopped.
		new Instrumentation().callActivityOnPause(search);
		new Instrumentation().callActivityOnResume(search);
		// Tapping the icon shows a progress dialog, which closes once the fix arrives and its city
		// name is shown as a toast.
		search.findViewById(R.id.citysearch_loc_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor("the fix", () -> "佛山市".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		// The located 佛山市 is added to the list as 佛山.
		waitFor("佛山 in the city list", () -> hasCity("佛山"));
	}

	@Test
	public void locateToastsWhenThereIsNoFixOrNoIdForTheCity() {
		CitySearchActivity search = openSearch();
		// With no fix planted, locating ends with the 定位失败 toast.
		search.findViewById(R.id.citysearch_loc).performClick();
		waitFor("the failure toast", () -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));

		// 拉萨市 is located, but adding it fails with 添加城市失败, and search stays open.
		setFix(search, "拉萨市");
		search.findViewById(R.id.citysearch_loc).performClick();
		// showedToast searches every toast shown, not only the latest one.
		waitFor("the failure toast", () -> ShadowToast.showedToast("添加城市失败"));
		assertFalse(search.isFinishing());
	}

	@Test
	public void cancelClosesTheDialogAndStopsLocating() {
		CitySearchActivity search = openSearch();
		setFix(search, "佛山市");
		search.findViewById(R.id.citysearch_loc_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.loc_button_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Waits 300 ms of wall time so that any request still running could finish; after that,
		// neither a toast nor 佛山 may appear.
		long end = System.currentTimeMillis() + 300;
		waitFor("the request to end", () -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(hasCity("佛山"));
	}
}
