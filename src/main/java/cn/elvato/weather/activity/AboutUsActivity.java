/*
 * Shows a bundled page in a full-screen WebView with a back control. onCreate passes this screen's
 * layout, view ids and page address to the static showPage, which HelpActivity reuses with its own
 * ids, so both screens share one setup path.
 */
package cn.elvato.weather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;
import cn.elvato.weather.utils.Utils;

/**
 * Settings screen showing the bundled about page in a WebView.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first, because showPage calls setContentView and findViewById on
		// this activity.
		showPage(this, R.layout.settings_aboutus, R.id.settings_aboutus_back, R.id.setting_aboutus_webview,
				Constants.SERVER_URL_SETTING_ABOUTUS_LOCAL);
	}

	/**
	 * Shows the layout, loads the page into its WebView and lets its back button close the screen.
	 */
	static void showPage(final Activity activity, int layoutId, int backId, int webViewId, String url) {
		Utils.setNoTitle(activity);
		activity.setContentView(layoutId);
		// If the layout has no view with backId, findViewById returns null and this line throws
		// before the page is loaded.
		activity.findViewById(backId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		((WebView) activity.findViewById(webViewId)).loadUrl(url);
	}
}
