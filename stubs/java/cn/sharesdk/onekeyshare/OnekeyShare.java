/*
 * Stand-in for the share SDK's one-key share builder (not served by any registry): only the
 * members that ShareSdkImp calls. show() hands the title and text to Android's own share sheet.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class OnekeyShare {

	private String mTitle;
	private String mText;

	public void disableSSOWhenAuthorize() {
		// Android's share sheet has no single sign-on.
	}

	public void setNotification(int iconId, String label) {
		// The share sheet posts no notification.
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		// A plain text share carries no links besides its text.
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		// A plain text share carries no links besides its text.
	}

	public void setComment(String comment) {
		// The text is the comment on the share sheet.
	}

	public void setSite(String site) {
		// A plain text share names no site.
	}

	public void setSiteUrl(String siteUrl) {
		// A plain text share names no site.
	}

	public void setViewToShare(View view) {
		// Only text goes to the share sheet.
	}

	/**
	 * Opens Android's chooser with only the title and text. The real builder shows the SDK's own
	 * platform grid and uses the URL, site and view settings ignored here.
	 */
	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		intent.putExtra(Intent.EXTRA_TEXT, mText);
		Intent chooser = Intent.createChooser(intent, mTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
