/*
 * Checks a first start with the network off: the home page must still fill with built-in data. The
 * test waits for the city header to appear. It then compares today's date line, condition text and
 * icon, temperature range, wind, yesterday's range, tomorrow's change and the day-after-tomorrow
 * marker. setUp runs freshApp and turns the network off before any activity is built, so the first
 * fetch sees no connection.
 */
package cn.elvato.weather.activity;

import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.setNetwork;
import static cn.elvato.weather.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvato.weather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeOfflineTest {

	@Before
	public void setUp() {
		freshApp();
		setNetwork(false);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineFirstStartShowsBundledSampleData() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The data reaches the views after setupActivity returns, so the city header is polled
		// rather than read at once.
		waitFor("the sample data", () -> "广州".equals(text(activity, R.id.h_top_city)));
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// array_week_day from 0; a Wednesday (4) reads entry 3.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + " "
				+ activity.getResources().getStringArray(R.array.array_week_day)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
				text(activity, R.id.h_top_today_wt_info_date));
		assertEquals("阵雨", text(activity, R.id.h_top_today_wt_icon_info));
		assertEquals(R.drawable.wt_shower, iconOf(activity, R.id.h_top_today_wt_icon));
		assertEquals("24 ~ 32℃", text(activity, R.id.h_top_today_wt_info_temperature));
		assertEquals("南风 3-4级", text(activity, R.id.h_top_today_wt_info_wind));
		assertEquals("21 ~ 27℃", text(activity, R.id.h_bottom_r_yesterday_info));
		assertEquals("日间降6 夜间降4", text(activity, R.id.h_bottom_r_tomorrow_temp_changed));
		// Tomorrow's row carries a change text, while the day after tomorrow shows only the
		// no-change marker.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.h_bottom_r_aftertomorrow_no_changed).getVisibility());
	}

	/**
	 * Robolectric's drawable shadow records the resource id it was created from, so icons are
	 * compared as resource ids, not pixels; HomeOnlineTest reuses this helper.
	 */
	static int iconOf(android.app.Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
