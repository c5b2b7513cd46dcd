/*
 * Runs the app once from end to end and asserts nothing. It resets state, launches the home
 * activity, advances the main looper, waits until the city name appears, prints every visible text
 * under the home page and renders the window into a PNG.
 */
package cn.elvato.weather;

import static cn.elvato.weather.AppTestSupport.freshApp;
import static cn.elvato.weather.AppTestSupport.passTime;
import static cn.elvato.weather.AppTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elvato.weather.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its host does, against the stand-in weather server, prints what the
 * home page shows and writes a picture of the screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		freshApp();
		System.out.println("weather server: " + System.getProperty("weather.server"));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		passTime(4000);
		passTime(5000);
		// The city title is filled only after a reply has been applied, so a non-empty title marks
		// the home page as ready.
		waitFor("the home page", () -> ((TextView) activity.findViewById(R.id.h_top_city)).length() > 0);
		View root = activity.getWindow().getDecorView();
		printTexts(activity.findViewById(R.id.main_includ_home_page));
		// The bitmap takes its size from the laid-out decor view, and NATIVE graphics mode makes
		// the drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/home.png");
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with all its children, so only what a user would see
		// gets printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView prints nothing, because it is not a ViewGroup and so matches neither
		// branch.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
