/*
 * Shows the bundled help page by giving its own layout, back button, WebView id and page address
 * to AboutUsActivity.showPage, so it behaves like the about screen.
 */
package cn.elvato.weather.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;

/**
 * Settings screen showing the bundled help page in a WebView.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AboutUsActivity.showPage(this, R.layout.settings_help, R.id.settings_help_back, R.id.setting_help_webview,
				Constants.SERVER_URL_SETTING_HELP_LOCAL);
	}
}
