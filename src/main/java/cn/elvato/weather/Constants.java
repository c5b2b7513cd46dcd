/*
 * Shared constants for the app: message codes for handlers, delays in milliseconds, intent type
 * codes and broadcast action strings, and server endpoints. Every remote endpoint here, and the
 * version URL in UpdateVersion, is built by appending a fixed path to WEATHER_SERVER. Because
 * these are static finals, they are fixed once when the class is first loaded.
 */
package cn.elvato.weather;

public class Constants {
	// 定时器刷新时间，
	public static final String INTENT_BROADCAST_PERIOD_UPDATE_WEATHER = "update_weather_period";
	// 消息类型
	public static final int HANDLER_UPDATE_WEATHER_INFO = 10002;
	/**
	 * The message codes run from 10000 to 10008 with no repeats, so a handler switching on
	 * Message.what can tell them apart.
	 */
	public static final int HANDLER_UPDATE_WEATHER_INFO_FAILED = 10003;
	public static final int HANDLER_UPDATE_ADD_CITYLIST_INFO = 10004;	
	public static final int HANDLER_CLOSE_GUIDE_PAGE = 10000;
	public static final int HANDLER_CLOSE_WELCOME_NEXT_PAGE = 10005;
	public static final int HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO = 10006;
	public static final int HANDLER_CLOSE_WELCOME_PAGE = 10001;
	public static final int HANDLER_START_SERVICE = 10007;
	public static final int HANDLER_SAVE_DEF_DATA_TO_LOCAL = 10008;
	// 本地服务开启延时时间
	public static final int HANDLER_DELAY_TIME_START_SERVICE = 10000;
	// 延迟时间 5秒
	public static final int HANDLER_DELAY_TIME_CLOSE_GUIDE = 5000;
	// 延迟时间 4秒
	public static final int HANDLER_DELAY_TIME_CLOSE_WELCOME = 4000;
	
	// intent type 城市添加出发类型
	public static final int INTENT_TYPE_CITYLIST_ADD_CITY = 100;
	// intent type 城市列表刷新天气触发类型
	public static final int INTENT_TYPE_CITYLIST_REFRESH = 101;
	// 添加默认城市
	public static final int INTENT_TYPE_CITY_CHOSE_DEFAULT = 102;
	// 广播更新添加城市列表界面
	public static final String INTENT_BROADCAST_CITYLIST = "CityList_add";
	
	// 输入类型
	public static final String WEATHER_SERVER_APPTYPE_KEY = "1";
	
	/**
	 * This is sent alongside WEATHER_SERVER_APPTYPE_KEY as a fixed identifier. It is a
	 * compile-time constant and not read from configuration.
	 */
	public static final String WEATHER_SERVER_APPID_KEY = "APP_ID_PLACEHOLDER";
	// 服务器地址，由系统属性 weather.server 设置
	public static final String WEATHER_SERVER = System.getProperty("weather.server", "http://203.0.113.10:81");
	// 请求天气接口URL
	public static final String WEATHER_SERVER_URL = WEATHER_SERVER + "/weatherData.ashx?";
	// 用户行为信息反馈接口
	public static final String SERVER_URL_USER_BEHAVIOR = WEATHER_SERVER + "/ModularUseLog.ashx";

	// 关于手机端的公司信息
	public static final String SERVER_URL_SETTING_ABOUTUS = WEATHER_SERVER + "/about.html";
	/**
	 * The android_asset scheme reads about.html from the APK's bundled assets, so this page loads
	 * without network access, unlike SERVER_URL_SETTING_ABOUTUS.
	 */
	public static final String SERVER_URL_SETTING_ABOUTUS_LOCAL = "file:///android_asset/about.html";
	
	// 设置页面 反馈信息反馈到服务器的接口
	public static final String SERVER_URL_SETTING_FEEDBACK = WEATHER_SERVER + "/FeedBack.ashx";
	// 设置页面 手机端帮助信息
	public static final String SERVER_URL_SETTING_HELP = WEATHER_SERVER + "/help.html";
	/**
	 * This is the bundled-asset counterpart of SERVER_URL_SETTING_HELP, with the same offline
	 * behaviour.
	 */
	public static final String SERVER_URL_SETTING_HELP_LOCAL = "file:///android_asset/help.html";
	// 设置页面 用户信息反馈到服务器的接口
	public static final String SERVER_URL_SETTING_USER_INFO = WEATHER_SERVER + "/UserInfo.ashx";

}
