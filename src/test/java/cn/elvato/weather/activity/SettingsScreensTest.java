/*
 * Exercises the settings panel beside the home page and the five screens its list opens. setUp
 * starts the home page online and passes 9.5 seconds, past the 4-second welcome and 5-second
 * guide, so touches reach the home page. The panel's position is read from layout margins. Its
 * leftMargin runs from -width when closed to 0 when open, while the home page's leftMargin runs
 * from 0 to width. openRow clicks a row and returns the screen it started; rows 0 to 4 are
 * personal info, background, opinion, about and help. Results are checked through toasts, SERVER's
 * recorded posts and SharedPreferences.
 */
package cn.elvato.weather.activity;

import static cn.elvato.weather.AppTestSupport.SERVER;
import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.next;
import static cn.elvato.weather.AppTestSupport.passTime;
import static cn.elvato.weather.AppTestSupport.waitFor;
import static cn.elvato.weather.activity.HomeOnlineTest.prefs;
import static cn.elvato.weather.activity.HomeOnlineTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.elvato.weather.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Set by setUp for every test; all helpers read their views from this activity.
	 */
	private MainActivity mHome;

	@Before
	public void setUp() {
		freshApp();
		mHome = startHome("广州");
		passTime(9500);
	}

	private ViewGroup.MarginLayoutParams panel() {
		return (ViewGroup.MarginLayoutParams) mHome.findViewById(R.id.main_settings).getLayoutParams();
	}

	private int homeLeft() {
		return ((ViewGroup.MarginLayoutParams) mHome.findViewById(R.id.main_includ_home_page).getLayoutParams()).leftMargin;
	}

	/**
	 * Down, move and up share one timestamp and sit at half the view's height; only x changes
	 * between them.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2, 0));
	}

	/** Opens the settings row of the given position and follows the screen it starts. */
	private <T extends Activity> T openRow(int position, Class<T> screen) {
		ListView rows = (ListView) mHome.findViewById(R.id.setting_listview);
		// Robolectric runs no layout pass, so the list has no child rows until populateItems
		// builds them; without it getChildAt returns null.
		shadowOf(rows).populateItems();
		// The position doubles as the row id, which this list's click handler is given.
		rows.performItemClick(rows.getChildAt(position), position, position);
		return next(mHome, screen);
	}

	@Test
	public void settingsIconAndDragSlideThePanel() {
		int width = panel().width;
		// The panel starts closed, shifted left by its whole width.
		assertEquals(-width, panel().leftMargin);
		View icon = mHome.findViewById(R.id.h_top_settings);
		touch(icon, MotionEvent.ACTION_DOWN, 5);
		// A down and up at the same x count as a tap on the settings icon, which slides the panel
		// fully open and the home page right by the same width.
		touch(icon, MotionEvent.ACTION_UP, 5);
		waitFor("the panel open", () -> panel().leftMargin == 0 && homeLeft() == width);

		mHome.findViewById(R.id.setting_back).performClick();
		waitFor("the panel closed", () -> panel().leftMargin == -width && homeLeft() == 0);

		View home = mHome.findViewById(R.id.main_includ_home_page);
		touch(home, MotionEvent.ACTION_DOWN, 10);
		// While dragging, the home page follows the finger exactly; with width 500 a 100-pixel
		// move gives a left margin of 100.
		touch(home, MotionEvent.ACTION_MOVE, 10 + width / 5);
		assertEquals(width / 5, homeLeft());
		touch(home, MotionEvent.ACTION_UP, 10 + width / 5);
		// Released after a fifth of the width, the page springs back closed.
		waitFor("the panel back", () -> homeLeft() == 0);

		touch(home, MotionEvent.ACTION_DOWN, 10);
		touch(home, MotionEvent.ACTION_MOVE, 10 + width / 2);
		touch(home, MotionEvent.ACTION_UP, 10 + width / 2);
		// Released after half the width, it completes the opening instead; the cut-off lies
		// somewhere between these two distances.
		waitFor("the panel open", () -> panel().leftMargin == 0 && homeLeft() == width);
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		// The order must match the row order of the settings list, since the index doubles as the
		// row position.
		List<Class<? extends Activity>> screens = List.of(PersonalInfoActivity.class, SetBackgroundActivity.class,
				OpinionActivity.class, AboutUsActivity.class, HelpActivity.class);
		for (int i = 0; i < screens.size(); i++) {
			assertEquals(screens.get(i), openRow(i, screens.get(i)).getClass());
		}
	}

	@Test
	public void personalInfoIsSavedPostedAndRestored() {
		Activity personal = openRow(0, PersonalInfoActivity.class);
		((EditText) personal.findViewById(R.id.settings_pname_input)).setText("小明@家");
		personal.findViewById(R.id.settings_pdate_input).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May and the field shows 2000-05-06.
		picker.updateDate(2000, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the date", () -> true);
		assertEquals("2000-05-06", ((EditText) personal.findViewById(R.id.settings_pdate_input)).getText().toString());
		personal.findViewById(R.id.setting_pstart_l2_radio2).performClick();
		personal.findViewById(R.id.settings_psex_radio_female).performClick();
		personal.findViewById(R.id.setting_pworkenv_l3_radio1).performClick();
		View save = personal.findViewById(R.id.settings_btn_psave);
		save.performClick();
		// The second click lands while the first post is still running and only gets the
		// please-wait toast. The last post is then checked, so a duplicate would still not be
		// caught here.
		save.performClick();
		assertEquals("正在提交，请稍候", ShadowToast.getTextOfLatestToast());
		waitFor("the success toast", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> posts = SERVER.posts("/UserInfo.ashx");
		Map<String, String> post = posts.get(posts.size() - 1);
		assertEquals("小明@家", post.get("nickName"));
		assertEquals("狮子座", post.get("Constellation"));
		// Gender 0 and WorkScene 201 are the values sent for the female and work-environment
		// radios clicked above.
		assertEquals("0", post.get("Gender"));
		assertEquals("201", post.get("WorkScene"));
		// The saved record joins name, date, constellation, gender and work scene with @, in the
		// order the post sends them.
		assertEquals("小明@家@2000-05-06@狮子座@0@201", prefs("db_personal_data").getString("personalInfo", ""));

		Activity again = openRow(0, PersonalInfoActivity.class);
		assertEquals("小明@家", ((EditText) again.findViewById(R.id.settings_pname_input)).getText().toString());
		assertEquals("2000-05-06", ((EditText) again.findViewById(R.id.settings_pdate_input)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.setting_pstart_l2_radio2)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.settings_psex_radio_female)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.setting_pworkenv_l3_radio1)).isChecked());
		((EditText) again.findViewById(R.id.settings_pname_input)).setText("");
		again.findViewById(R.id.settings_btn_psave).performClick();
		waitFor("the failure toast", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void customBackgroundIsShownSavedUsedAtHomeAndRolledBack() throws Exception {
		Activity screen = openRow(1, SetBackgroundActivity.class);
		screen.findViewById(SetBackgroundActivity.ENUM_RAIN).performClick();
		// Tapping a weather slot asks for an image with ACTION_PICK for a result rather than
		// loading anything itself.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40×40 PNG is registered under a content URI so that the app's resolver can open it
		// when the pick result arrives.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		View container = (View) screen.findViewById(SetBackgroundActivity.ENUM_RAIN).getParent();
		assertTrue(container.getBackground() instanceof BitmapDrawable);
		// ENUM_RAIN + 100 is the id of the slot's remove marker, which appears once a custom image
		// is set.
		assertEquals(View.VISIBLE, screen.findViewById(SetBackgroundActivity.ENUM_RAIN + 100).getVisibility());
		// The image is stored as a file named by the slot's id under BG_FILE_PATH.
		File saved = new File(SetBackgroundActivity.BG_FILE_PATH + SetBackgroundActivity.ENUM_RAIN);
		assertTrue(saved.exists());

		MainActivity nextStart = startHome("广州");
		// A fresh home page loads the saved file for the rain background, so its bitmap is the
		// picked 40 pixels wide.
		assertEquals(40, ((BitmapDrawable) nextStart.findViewById(R.id.main_includ_home_page).getBackground()).getBitmap().getWidth());

		screen.findViewById(SetBackgroundActivity.ENUM_RAIN + 100).performClick();
		assertEquals(View.GONE, screen.findViewById(SetBackgroundActivity.ENUM_RAIN + 100).getVisibility());
		assertFalse(saved.exists());
		// After removal the slot falls back to a drawable created from a resource, so its resource
		// id is non-zero.
		assertNotEquals(0, shadowOf(container.getBackground()).getCreatedFromResId());
	}

	@Test
	public void feedbackIsPostedOnceAndShownAgain() {
		Activity opinion = openRow(2, OpinionActivity.class);
		EditText text = (EditText) opinion.findViewById(R.id.setting_opinion_edit);
		View submit = opinion.findViewById(R.id.settings_btn_opinion_submit);
		submit.performClick();
		// An empty box is refused with a toast before anything is posted.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		text.setText("希望增加空气质量");
		// SERVER is shared by all tests, so finally turns it back on even if the wait fails.
		SERVER.setDown(true);
		try {
			submit.performClick();
			waitFor("the failure toast", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			SERVER.setDown(false);
		}
		submit.performClick();
		waitFor("the success toast", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> posts = SERVER.posts("/FeedBack.ashx");
		assertEquals("希望增加空气质量", posts.get(posts.size() - 1).get("content"));
		submit.performClick();
		// Submitting the same text again is refused after one successful post.
		assertEquals("该内容已经提交过了", ShadowToast.getTextOfLatestToast());

		Activity again = openRow(2, OpinionActivity.class);
		// The reopened screen shows the text submitted last.
		assertEquals("希望增加空气质量", ((EditText) again.findViewById(R.id.setting_opinion_edit)).getText().toString());
	}

	@Test
	public void aboutAndHelpShowTheirBundledPages() throws Exception {
		Activity about = openRow(3, AboutUsActivity.class);
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) about.findViewById(R.id.setting_aboutus_webview)).getLastLoadedUrl());
		// The loaded URL alone doesn't prove the page exists, so the asset is opened and must be
		// non-empty.
		assertTrue(about.getAssets().open("about.html").available() > 0);
		about.findViewById(R.id.settings_aboutus_back).performClick();
		// The back control finishes the screen.
		assertTrue(about.isFinishing());

		Activity help = openRow(4, HelpActivity.class);
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) help.findViewById(R.id.setting_help_webview)).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help.html").available() > 0);
	}
}
