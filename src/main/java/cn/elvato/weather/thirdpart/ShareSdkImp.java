/*
 * Shows the share library's one-key share panel, filled with the given text, a title and site
 * details from string resources, a fixed link and a view to share. The library is initialised with
 * the context before the panel is built, and show then opens it.
 */
package cn.elvato.weather.thirdpart;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import cn.elvato.weather.utils.OnsiteLog;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareSdkImp {
	
	 /**
	  * Resolved once, when the class loads, from the external storage root.
	  */
	 public final static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();
	 public final static String PATH_CAPTURE = SDCARD_ROOT + "/onsite_wt_capture_share.png";
	
    
    private static final String SHARE_URL_WEBSITE = "http://www.weatherapp.example/Product.aspx?ContentID=494&tid=50";
    
	@SuppressWarnings("deprecation")
	public static void showShare(Context context, String text, String picUrl, int appIconID, int appNameID, int titleID ,View viewToShare) {
		OnsiteLog.d("ShareSdkImp", "showShare text = "+text);
		
		// Called before building the panel on every share, so callers need no separate setup.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(appIconID, context.getString(appNameID));
		// title标题
		oks.setTitle(context.getString(titleID));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(SHARE_URL_WEBSITE);
		// text是分享文本
		oks.setText(text);
		// url是分享的链接
		oks.setUrl(SHARE_URL_WEBSITE);
		// comment是我对这条分享的评论
		oks.setComment(text);
		// site是分享此内容的网站名称
		oks.setSite(context.getString(appNameID));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(SHARE_URL_WEBSITE);
		
		oks.setViewToShare(viewToShare);
		
		// 启动分享GUI
		oks.show(context);
	}
	
}
