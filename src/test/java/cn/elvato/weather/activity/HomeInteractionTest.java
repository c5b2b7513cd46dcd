/*
 * Exercises the home page's own controls after startHome has loaded 广州. It covers the saved reply
 * shown when the network is off, the tomorrow and day-after cards that change the circle's
 * content, the change box and weather icon that show tips, and the bottom list of other cities
 * that expands and switches the default.
 */
package cn.elvato.weather.activity;

import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.setNetwork;
import static cn.elvato.weather.AppTestSupport.waitFor;
import static cn.elvato.weather.activity.HomeOnlineTest.broadcastCity;
import static cn.elvato.weather.activity.HomeOnlineTest.prefs;
import static cn.elvato.weather.activity.HomeOnlineTest.startHome;
import static cn.elvato.weather.activity.HomeOnlineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elvato.weather.R;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeInteractionTest {

	@Before
	public void setUp() {
		freshApp();
	}

	private static int visibility(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void offlineStartShowsTheLastSavedReply() {
		MainActivity activity = startHome("广州");
		// Type 102 for 深圳 makes it the default; both its id and the saved reply must be stored
		// before the page is finished.
		broadcastCity(activity, 102, "101280601");
		waitFor("深圳 saved as the default", () -> "101280601".equals(prefs("weather_info").getString("default_city", ""))
				&& prefs("weather_info").getString("weather_info_key", "").contains("深圳"));
		activity.finish();

		// With the network off nothing can be fetched, so startHome is given 深圳, the city held in
		// the saved reply.
		setNetwork(false);
		startHome("深圳");
	}

	@Test
	public void dayCardsShowTheirDayInTheCircleAndGoBack() {
		MainActivity activity = startHome("广州");
		View tomorrow = activity.findViewById(R.id.includ_home_tomorrow_temp_page);
		View afterTomorrow = activity.findViewById(R.id.includ_home_aftertomorrow_temp_page);

		// The first tap selects tomorrow's card: its background becomes active and the circle
		// compares tomorrow with today.
		tomorrow.performClick();
		assertEquals(R.drawable.tomorrow_bg_mv, background(tomorrow));
		assertEquals("明天比今天", text(activity, R.id.h_circle_info_title));
		assertEquals("北风 4-5级", text(activity, R.id.h_bottom_r_tomorrow_temp_changed));
		assertEquals("20 ~ 26℃", text(activity, R.id.h_bottom_r_tomorrow_info_temp));
		assertEquals(View.VISIBLE, visibility(activity, R.id.h_bottom_r_tomorrow_info_temp_icon));

		// A second tap on the same card deselects it and brings back today's comparison in the
		// circle.
		tomorrow.performClick();
		assertEquals(R.drawable.tomorrow_bg_nor, background(tomorrow));
		assertEquals("今天比昨天", text(activity, R.id.h_circle_info_title));
		assertEquals("日间降6 夜间降4", text(activity, R.id.h_bottom_r_tomorrow_temp_changed));

		// Selecting the day-after card hides the circle instead of giving it a new title.
		afterTomorrow.performClick();
		assertEquals(R.drawable.tomorrow_bg_mv, background(afterTomorrow));
		assertEquals(View.GONE, visibility(activity, R.id.h_circle_contain));
		assertEquals("19 ~ 25℃", text(activity, R.id.h_bottom_r_aftertomorrow_info_temp));

		// Tapping today's area clears the selected card and shows the circle again, and the
		// day-after card goes back to its no-change view.
		activity.findViewById(R.id.h_top_today_wt_contain).performClick();
		assertEquals(R.drawable.tomorrow_bg_nor, background(afterTomorrow));
		assertEquals(View.VISIBLE, visibility(activity, R.id.h_circle_contain));
		assertEquals("今天比昨天", text(activity, R.id.h_circle_info_title));
		assertEquals(View.VISIBLE, visibility(activity, R.id.h_bottom_r_aftertomorrow_no_changed));
		assertEquals(View.GONE, visibility(activity, R.id.h_bottom_r_aftertomorrow_info_temp));
		assertEquals(View.GONE, visibility(activity, R.id.h_bottom_r_aftertomorrow_info_temp_icon));
	}

	private static void tap(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up event at the same point, 50 ms apart, make a tap that the view handles
		// according to its y position.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// The condition is always true, so this just runs the main looper once and lets work
		// posted by the tap finish.
		waitFor("the tap", () -> true);
	}

	private static int colorOf(MainActivity activity, int id) {
		Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
		// Takes the first colour span; if the text is not a Spanned with at least one such span,
		// this throws.
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void changeBoxAndWeatherIconShowAndHideTheirTips() {
		MainActivity activity = startHome("广州");
		View changeBox = activity.findViewById(R.id.h_circle_wt_change_container);
		assertEquals("升 5℃ ", text(activity, R.id.h_circle_wt_info_temp_day));
		// The day rise of 5 is yellow and the night rise of 3 is white, so the colour follows the
		// change's level.
		assertEquals(0xFFFFFF00, colorOf(activity, R.id.h_circle_wt_info_temp_day));
		assertEquals("升 3℃", text(activity, R.id.h_circle_wt_info_temp_night));
		assertEquals(0xFFFFFFFF, colorOf(activity, R.id.h_circle_wt_info_temp_night));

		// A tap at the top of the box shows the day tip, a tap at the bottom switches to the night
		// tip, and a second bottom tap hides the tips.
		tap(changeBox, 1);
		assertEquals(View.VISIBLE, visibility(activity, R.id.h_center_tips));
		assertEquals("日间气温升高5℃,\n注意防暑,\n适当减衣", text(activity, R.id.h_circle_meteor_tips_msg));
		tap(changeBox, changeBox.getHeight() - 1);
		assertEquals("夜间气温升高3℃,\n注意防暑,\n适当减衣", text(activity, R.id.h_circle_meteor_tips_msg));
		tap(changeBox, changeBox.getHeight() - 1);
		assertEquals(View.GONE, visibility(activity, R.id.h_center_tips));

		View icon = activity.findViewById(R.id.h_circle_wt_icon);
		icon.performClick();
		assertEquals(View.VISIBLE, visibility(activity, R.id.h_center_tips));
		// The expected tip depends on the clock, so it is built with Utils.isNight to match the
		// time of the run.
		assertEquals((Utils.isNight() ? "夜间" : "日间") + "转阵雨,\n出行注意安全,\n记得带好雨具",
				text(activity, R.id.h_circle_meteor_tips_msg));
		// A second click on the icon hides the tips again.
		icon.performClick();
		assertEquals(View.GONE, visibility(activity, R.id.h_center_tips));
	}

	@Test
	public void bottomListShowsOtherCitiesExpandsAndSwitchesTheDefault() {
		MainActivity activity = startHome("广州");
		broadcastCity(activity, 100, "101010100");
		waitFor("two cities", () -> WeatherQueryManage.sCityWeatherList.size() == 2);
		broadcastCity(activity, 100, "101280601");
		waitFor("three cities", () -> WeatherQueryManage.sCityWeatherList.size() == 3);
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.h_bottom_citylist_info_container);
		View list = activity.findViewById(R.id.h_bottom_citylist);
		View button = activity.findViewById(R.id.h_bottom_citylist_switch);
		int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.homepage_bottom_citylist_item_height);
		assertEquals(View.VISIBLE, list.getVisibility());
		// While collapsed, the bottom list shows one row for the two other cities.
		assertEquals(1, rows.getChildCount());

		// Expanding shows both rows and sets the list height to two row heights; collapsing goes
		// back to one row height.
		button.performClick();
		assertEquals(2, rows.getChildCount());
		assertEquals(2 * rowHeight, list.getLayoutParams().height);
		// Each row is found by using its city id as the view id, here 101280601 for 深圳.
		View shenzhen = activity.findViewById(101280601);
		assertEquals("深圳", ((TextView) shenzhen.findViewById(R.id.h_citylist_item_cityname)).getText().toString());
		assertTrue(((TextView) shenzhen.findViewById(R.id.h_citylist_item_wt_tempareture)).getText().toString().contains("23℃ ~ 30℃"));
		button.performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals(rowHeight, list.getLayoutParams().height);

		button.performClick();
		// Tapping 深圳's row makes it the default, and the list collapses back to one row.
		activity.findViewById(101280601).performClick();
		waitFor("深圳 on the home page", () -> "深圳".equals(text(activity, R.id.h_top_city)));
		assertEquals(1, rows.getChildCount());
	}
}
