/*
 * Checks two pieces of logic that sit below the screens. One test feeds the sample reply to
 * dealParseJsonData with different request types and with spoiled copies, and checks that a bad
 * reply changes neither the shared city list nor the saved reply. The other checks the wording
 * WTResUtils builds from day and night changes and their colour levels.
 */
package cn.elvato.weather;

import static cn.elvato.weather.AppTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.elvato.weather.utils.Utils;
import cn.elvato.weather.utils.WTResUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules that the home page rests on: reading a reply and wording a change. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void replyIsTakenWholeOrNotAtAll() throws Exception {
		freshApp();
		WeatherQueryManage manage = new WeatherQueryManage(mContext);
		String reply = Utils.readCityIdFile(mContext, R.raw.dummy_wt_data);

		// Type 101 parses the reply and adds the city to the shared list, but leaves today's
		// weather unset.
		assertEquals(1, manage.dealParseJsonData("101280101", 101, reply));
		assertEquals(null, manage.getTodayWeatherInfo());
		assertEquals(1, WeatherQueryManage.sCityWeatherList.size());
		// Renaming the F0 keys breaks the reply, so the call returns 0 and the list keeps its
		// single city.
		assertEquals(0, manage.dealParseJsonData("101280601", 101, reply.replace("\"F0\"", "\"F9\"").replace("101280101", "101280601")));
		assertEquals(0, manage.dealParseJsonData("101280101", 102, ""));
		assertEquals(1, WeatherQueryManage.sCityWeatherList.size());
		// Type 102 with the same reply fills in the city and today's forecast, and replaces the
		// city's entry instead of adding a second one.
		assertEquals(1, manage.dealParseJsonData("101280101", 102, reply));
		assertEquals("广州", manage.getWeatherCityInfoBeanObj().getNameCN());
		assertEquals("32", manage.getTodayWeatherInfo().getFcDaytimeTemp());
		assertEquals(1, WeatherQueryManage.sCityWeatherList.size());
		assertEquals("101280101", WeatherQueryManage.sCityWeatherList.get(0).getCityID());
		ShadowLooper.idleMainLooper();
		JSONObject oneDay = new JSONObject(reply);
		// A reply with a single forecast day is rejected, and so is an error object; after both,
		// the earlier forecast and the saved reply are still there.
		oneDay.put("fd", new JSONArray().put(oneDay.getJSONArray("fd").get(0)));
		assertEquals(0, manage.dealParseJsonData("101280101", 102, oneDay.toString()));
		assertEquals(0, manage.dealParseJsonData("101280101", 102, "{\"error\":\"unknown city\"}"));
		ShadowLooper.idleMainLooper();
		assertEquals("32", manage.getTodayWeatherInfo().getFcDaytimeTemp());
		assertTrue(mContext.getSharedPreferences("weather_info", Context.MODE_PRIVATE)
				.getString("weather_info_key", "").contains("广州"));
	}

	@Test
	public void changesAreWordedByDirectionAndLevel() {
		String up = mContext.getString(R.string.hot_yellow);
		String down = mContext.getString(R.string.cold_white);
		// When the two levels differ, each change gets its own phrase: 5 is worded as a day rise
		// and -4 as a night fall.
		assertEquals("日间" + up + " 5℃ - 夜间" + down + " 4℃",
				WTResUtils.getTempUpDownColorSignal(mContext, "-4", "5", "黄色", "橙色"));
		// Equal levels collapse into one phrase, which here carries the larger change, 6.
		assertEquals(up + " 6℃", WTResUtils.getTempUpDownColorSignal(mContext, "2", "6", "橙色", "橙色"));
		// Empty levels give an empty string, while a null change gives null.
		assertEquals("", WTResUtils.getTempUpDownColorSignal(mContext, "1", "2", "", ""));
		assertEquals(null, WTResUtils.getTempUpDownColorSignal(mContext, null, "2", "", "黄色"));
	}
}
