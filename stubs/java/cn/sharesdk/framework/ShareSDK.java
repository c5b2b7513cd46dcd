/*
 * Stand-in for the share SDK's entry class (not served by any registry): only the member that
 * ShareSdkImp calls. The share sheet of Android needs no set-up, so there is nothing to do here.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * The body is empty here, whereas the real SDK sets itself up in this call.
	 */
	public static void initSDK(Context context) {
	}
}
