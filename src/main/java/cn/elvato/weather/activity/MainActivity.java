/*
 * Runs the weather app's home screen. It loads a default city's forecast from a worker-thread
 * query, from a cached JSON string or from bundled sample data, then draws yesterday, today,
 * tomorrow and the day after, a comparison circle, and a collapsible row of added cities. Worker
 * threads hand all view work to the main thread through mHandler or runOnUiThread. mDefaultCityId
 * and the static WeatherQueryManage.sCityWeatherList are the state shared between those threads,
 * the handler and the broadcast receiver. Touch gestures and SlideActTask slide the home page and
 * the settings panel together by shifting their FrameLayout left margins.
 */
package cn.elvato.weather.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;
import cn.elvato.weather.UpdateVersion;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.bean.WeatherCityInfo;
import cn.elvato.weather.bean.WeatherInfo;
import cn.elvato.weather.service.WeatherService;
import cn.elvato.weather.thirdpart.ShareSdkImp;
import cn.elvato.weather.utils.DialogUtils;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.SharePreferManage;
import cn.elvato.weather.utils.Utils;
import cn.elvato.weather.utils.WTResUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends Activity implements OnGestureListener, OnTouchListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Fallback city ID. It is used until a stored default is read in onCreate, and it is
	 * re-queried by getAddedCityDataFromLocal when the stored default is not among the saved
	 * cities.
	 */
	public static final String CITYID_DEFAULT = "101280101";
	/**
	 * Written from worker threads just before they post HANDLER_UPDATE_WEATHER_INFO. It is read on
	 * the main thread to persist the default and to keep the default city out of the bottom city
	 * row.
	 */
	private String mDefaultCityId = CITYID_DEFAULT;

	private ViewGroup mVGHomePage;
	private TextView mTVCity;
	private ImageView mIVCityArrow;
	private ImageView mIVShare;

	private ViewGroup mVGYesterdayContainV;
	private ViewGroup mVGTodayContainer;
	private ViewGroup mVGTomorrowContainV;
	private ViewGroup mVGAfterTomorrowContainV;
	private WeatherQueryManage mWeatherQueryManage;
	private TextView mTVYesterdayTitle;
	private TextView mTVYesterdayInfo;
	private TextView mTVTodayWtDate;
	private TextView mTVTodayWtIconInfo;
	private TextView mTVTodayWtTemperature;
	private TextView mTVTodayWtWind;
	private TextView mTVTomorrowTitle;
	private TextView mTVTomorrowInfoTempChange;
	private ImageView mIVTomorrowInfoTempIcon;
	private TextView mTVTomorrowInfoTemp;
	private TextView mTVTomorrowInfoNoChanged;
	private TextView mTVAfterTomorrowTitle;
	private TextView mTVAfterTomorrowInfoTempChange;
	private ImageView mIVAfterTomorrowInfoTempIcon;
	private TextView mTVAfterTomorrowInfoTemp;
	private TextView mTVAfterTomorrowInfoNoChanged;
	private TextView mTVCompareWtTitle;
	private ImageView mIVCompareWtDayIcon;
	private TextView mTVCompareWtInfoWet;
	private TextView mTVCompareWtInfo;
	private ViewGroup mVgDayInfoContainer;
	private ViewGroup mVgNightInfoContainer;
	private TextView mTVCompareWtInfoDay;
	private TextView mTVCompareWtInfoNight;
	private TextView mTVCompareIconWtInfo;
	private ImageView mIVTodayWtIcon;
	private ImageView mIVTodayWtTempSIcon;
	private ViewGroup mVgCenterTipsUI;
	private TextView mTvMeteorTipsText;
	private ImageView mIVCompareWtWetIcon;
	private ImageView mIvMeteorWtIcon;
	private ViewGroup mVGCircleRootUI;
	private ImageView mIVSettings;
	/**
	 * Settings panel parked off screen to the left by fitLayout. Its layout width is the full
	 * distance for every open or close slide.
	 */
	private Settings mSettings;
	private ImageView mIvCitylistItemWtIcon;
	private TextView mTvCitylistItemName;
	private TextView mTvCitylistItemTempareture;
	private TextView mTvCitylistItemDetail;
	/**
	 * The three tip texts are filled by updateCircleData and shown by mOnClickListenerShowTips. A
	 * null or empty tip hides the bubble instead of showing it.
	 */
	private String mStrNightTempTips;
	private String mStrDayTempTips;
	private String mStrMeteorTips;
	private ViewGroup mVgTemperChangeContainer;

	/**
	 * Zone codes stored in mLastClickedTempZoneTips; 0 there means no temperature zone is open.
	 */
	private static final int DAYTIME = 1;
	private static final int NIGHT = 2;
	/**
	 * Expanded state of the tomorrow and after-tomorrow panels. Each panel's click handler resets
	 * the other panel through setBR...UIDefault, so opening one closes the other.
	 */
	private boolean mIsClickedTomorrow;
	private boolean mIsClickedAftertomorrow;

	private View mViewWelcomePage;
	private View mViewGuidePage;
	/**
	 * Resets the circle and both forecast panels to today before opening the city list, so the
	 * home page shows today's state on return.
	 */
	private OnClickListener mOnClickGotoCity = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setCircleDefaultData();
			Intent intent = new Intent(MainActivity.this, CitylistActivity.class);
			MainActivity.this.startActivity(intent);
			Utils.addUserBehavior(mPageName, getString(R.string.function_event_city));
		}
	};
	private GestureDetector mGestureDetector;
	/**
	 * The view whose tip bubble is open. A second tap on the same view (and, for the temperature
	 * area, the same zone) closes the bubble instead of reopening it.
	 */
	private View mLastClickedTips = null;
	private int mLastClickedTempZoneTips;
	/**
	 * Last touch point inside the temperature container, in that view's coordinates. The click
	 * listener receives no coordinates, so tempTipsOnTouch saves them here first.
	 */
	private int[] mClickedTempContainerLoc = new int[2];
	/**
	 * Stays false until one of the launch pages closes; until then onTouch ignores input so the
	 * welcome and guide screens cannot be dragged.
	 */
	private boolean mIsFinishWelcomePage;
	private NotificationManager mNotificationManager;
	private PendingIntent mPendingIntent;
	/**
	 * A single fixed ID, so each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFICATION_ID_BASE = 1;
	private String mPageName;
	/**
	 * True while the bottom city row is expanded. Item clicks act only in this state.
	 */
	private boolean mIsUpCitylistItems;
	private Button mBtnCitylistSwitch;
	private ViewGroup mVgBtmLstConntainer;
	private ViewGroup mVgBtmLstInfoConntainer;
	private Context mContext;
	/**
	 * Returns false so the touch is not consumed and the click listener still fires. The touch
	 * callback runs before the click, so the coordinates are in place when the click reads them.
	 */
	private View.OnTouchListener tempTipsOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			mClickedTempContainerLoc[0] = (int) arg1.getX();
			mClickedTempContainerLoc[1] = (int) arg1.getY();
			OnsiteLog.d(TAG, "mOnClickListenerShowTips tempareture container TOUCH loc[]  =" + mClickedTempContainerLoc[0]
					+ "," + mClickedTempContainerLoc[1]);
			return false;
		}
	};
	/**
	 * Toggles the tip bubble for the temperature container or the meteor icon. For the container,
	 * a tap in the upper half picks the daytime tip and the lower half picks the night tip. For
	 * example, with height 200 and a touch at y = 80, 80 < 100 selects daytime.
	 */
	private OnClickListener mOnClickListenerShowTips = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (arg0 == mVgTemperChangeContainer) {
				OnsiteLog.d(TAG, "mOnClickListenerShowTips mStrTempTips  = " + mStrNightTempTips);
				int heigth = mVgTemperChangeContainer.getHeight();
				OnsiteLog.d(TAG, "mOnClickListenerShowTips heigth  = " + heigth);
				String strTempTips = mStrNightTempTips;
				int tipsZone = NIGHT; // 0.null, 1.daytime , 2.night
				if (mClickedTempContainerLoc[1] < heigth / 2) {
					strTempTips = mStrDayTempTips;
					tipsZone = DAYTIME;
					OnsiteLog.d(TAG, "mOnClickListenerShowTips daytime ");
				} else {
					strTempTips = mStrNightTempTips;
					tipsZone = NIGHT;
					OnsiteLog.d(TAG, "mOnClickListenerShowTips night");
				}
				if (strTempTips == null || "".equals(strTempTips)) {
					mVgCenterTipsUI.setVisibility(View.GONE);
				} else {
					// The same view in the same zone tapped again closes the bubble. A tap in the
					// other half, or after a meteor tap, replaces the text instead.
					if (mLastClickedTips != null && mLastClickedTips == arg0 && mLastClickedTempZoneTips == tipsZone) {
						OnsiteLog.d(TAG, "mOnClickListenerShowTips mStrTempTips step1 ");
						updateTipsLoc(false);
						mVgCenterTipsUI.setVisibility(View.GONE);
						mLastClickedTips = null;
						mLastClickedTempZoneTips = 0;
					} else {
						OnsiteLog.d(TAG, "mOnClickListenerShowTips mStrTempTips step2 ");
						// Both branches call updateTipsLoc(true), so the bubble's offset depends
						// only on whether the meteor icon is visible, not on the zone.
						if (tipsZone == NIGHT) {
							updateTipsLoc(true);
						} else {
							updateTipsLoc(true);
						}
						mVgCenterTipsUI.setVisibility(View.VISIBLE);
						mTvMeteorTipsText.setText(strTempTips.trim());
						mLastClickedTips = arg0;
						mLastClickedTempZoneTips = tipsZone;
					}
				}
			} else if (arg0 == mIvMeteorWtIcon) {
				OnsiteLog.d(TAG, "mOnClickListenerShowTips mStrMeteorTips  = " + mStrMeteorTips);
				// Clearing the zone means a later temperature tap can never match a stale zone and
				// be treated as a second tap.
				mLastClickedTempZoneTips = 0;
				if (mStrMeteorTips == null || "".equals(mStrMeteorTips)) {
					mVgCenterTipsUI.setVisibility(View.GONE);
				} else {
					if (mLastClickedTips != null && mLastClickedTips == arg0) {
						OnsiteLog.d(TAG, "mOnClickListenerShowTips mStrMeteorTips step1 ");
						mVgCenterTipsUI.setVisibility(View.GONE);
						mLastClickedTips = null;
					} else {
						OnsiteLog.d(TAG, "mOnClickListenerShowTips mStrMeteorTips step2 ");
						updateTipsLoc(false);
						mVgCenterTipsUI.setVisibility(View.VISIBLE);
						mTvMeteorTipsText.setText(mStrMeteorTips.trim());
						mLastClickedTips = arg0;
					}
				}
			}
		}
	};
	/**
	 * Each item's view ID is its city ID parsed as an int by addBotmCitylistItems, so getId turns
	 * back into the city to query. For example, a row with ID 12345 queries "12345" as the new
	 * default. Taps are ignored unless the row is expanded.
	 */
	private OnClickListener mOnClickCitylistItmesListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			OnsiteLog.d(TAG, "mOnClickCitylistItmesListener mIsUpCitylistItems = " + mIsUpCitylistItems);
			if (mIsUpCitylistItems) {
				mIsUpCitylistItems = false;
				OnsiteLog.d(TAG, "mOnClickCitylistItmesListener clicked ID = " + arg0.getId());
				int clickCityId = arg0.getId();
				queryWeatherInfoByThread(false, false, Integer.toString(clickCityId), Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
				if (mBtnCitylistSwitch != null) {
					closeCitylistItems(mBtnCitylistSwitch);
				}
				Utils.addUserBehavior(mPageName, getString(R.string.function_event_chose_city) + clickCityId);
			}
		}
	};
	/**
	 * All UI changes requested by worker threads come through here on the main thread, one
	 * Constants.HANDLER_* code each.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached only after HANDLER_CLOSE_WELCOME_NEXT_PAGE on a first launch. Like the
			// welcome close, it unlocks touch and then warns when there is no network.
			case Constants.HANDLER_CLOSE_GUIDE_PAGE:
				OnsiteLog.d(TAG, "Constants.HANDLER_CLOSE_LAUNCH_PAGE ");
				if (mViewGuidePage != null) {
					mViewGuidePage.setVisibility(View.GONE);
				}
				mIsFinishWelcomePage = true;
				// The network warning waits until the launch pages are gone, so the dialog does
				// not appear over the welcome or guide images.
				if (!Utils.checkNwConnected(mContext)) {
					DialogUtils.showNetworkSetDialog(mContext, null, getString(R.string.no_network),null);
				}
				break;
			case Constants.HANDLER_CLOSE_WELCOME_PAGE:
				if (mViewWelcomePage != null) {
					mViewWelcomePage.setVisibility(View.GONE);
				}
				mIsFinishWelcomePage = true;
				OnsiteLog.d(TAG, "Constants.HANDLER_CLOSE_WELCOME_PAGE ");
				if (!Utils.checkNwConnected(mContext)) {
					DialogUtils.showNetworkSetDialog(mContext, null, getString(R.string.no_network),null);
				}
				break;
			// Order matters. The default is saved and the isDefault flags in the shared list are
			// updated first, then the screen is redrawn, and only then are other listeners told
			// that the city list changed.
			case Constants.HANDLER_UPDATE_WEATHER_INFO:
				OnsiteLog.d(TAG, "Constants.HANDLER_UPDATE_WEATHER_INFO ");
				saveCurSetCityDefault(mDefaultCityId);
				updateWeatherData();
				// This broadcast also reaches this activity's own receiver. Its type,
				// INTENT_TYPE_CITYLIST_REFRESH, falls to the default branch there, so it triggers
				// no query loop.
				notifyUpdateCitylistItems();
				break;
			// An added city was fetched successfully; only the city list listeners are told, and
			// the home screen keeps its current default city.
			case Constants.HANDLER_UPDATE_ADD_CITYLIST_INFO:
				OnsiteLog.d(TAG, "Constants.HANDLER_UPDATE_ADD_CITYLIST_INFO ");
				notifyUpdateCitylistItems();
				break;
			// Any query whose result is not 1 ends here, including background refreshes, so a
			// failed periodic update also shows the toast.
			case Constants.HANDLER_UPDATE_WEATHER_INFO_FAILED:
				Toast.makeText(MainActivity.this, getString(R.string.h_update_wt_failed), Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDLER_CLOSE_WELCOME_NEXT_PAGE:
				OnsiteLog.d(TAG, "Constants.HANDLER_CLOSE_WELCOME_NEXT_PAGE ");
				if (mViewWelcomePage != null) {
					mViewWelcomePage.setVisibility(View.GONE);
				}
				if (mViewGuidePage != null) {
					mViewGuidePage.setVisibility(View.VISIBLE);
				}
				// The guide page stays up for 5 s and is then closed by HANDLER_CLOSE_GUIDE_PAGE.
				this.sendEmptyMessageDelayed(Constants.HANDLER_CLOSE_GUIDE_PAGE, Constants.HANDLER_DELAY_TIME_CLOSE_GUIDE);
				break;
			case Constants.HANDLER_START_SERVICE:
				OnsiteLog.d(TAG, "Constants.HANDLER_START_SERVICE ");
				// The service is started only if it is not already running. The version check runs
				// on every HANDLER_START_SERVICE.
				if (!WeatherService.isStartedWeatherService(mContext)) {
					OnsiteLog.d(TAG, "Constants.HANDLER_START_SERVICE startService ");
					startService(new Intent(MainActivity.this, WeatherService.class));
				}
				// A new UpdateVersion object is created for each message. The handler keeps no
				// reference to it.
				UpdateVersion updateVer = new UpdateVersion(mContext);
				updateVer.checkVersion();
				break;
			case Constants.HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO:
				OnsiteLog.d(TAG, "HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO");
				// Uses the hour stored by the periodic-update broadcast, so the notification's
				// time line reflects the last update received rather than the current clock.
				showNotificationMsg(mContext, mNotificationManager, mPendingIntent, mWeatherQueryManage.getTodayWeatherInfo(),mCurUpdateTimeFromSevice);
				break;
			default:
				break;
			}
			// Called after the switch for every code, including unknown ones that hit the default
			// branch.
			super.handleMessage(msg);
		}
	};

	private int mCurShowCircleDayData;
	/**
	 * Runs on the main thread, since it is registered without a handler. It expects the intent
	 * extras to carry "type" and "message", plus "cityID" for the city-list actions.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equalsIgnoreCase(Constants.INTENT_BROADCAST_CITYLIST)) {
					OnsiteLog.d(TAG, "INTENT_BROADCAST_CITYLIST received");
					Bundle bundle = intent.getExtras();
					int type = bundle.getInt("type");
					String message = bundle.getString("message");
					OnsiteLog.d(TAG, "INTENT_BROADCAST_CITYLIST  type=" + type + ", message=" + message);
					switch (type) {
					// Queried with the add-city type, so on success the worker posts
					// HANDLER_UPDATE_ADD_CITYLIST_INFO and the current default city stays on
					// screen.
					case Constants.INTENT_TYPE_CITYLIST_ADD_CITY:
						OnsiteLog.d(TAG, "INTENT_TYPE_CITYLIST_ADD_CITY add city");
						String cityID = bundle.getString("cityID");
						queryWeatherInfoByThread(false, false,cityID, Constants.INTENT_TYPE_CITYLIST_ADD_CITY);
						break;
					// Queried as the default type, so on success the worker sets mDefaultCityId to
					// this city and the handler persists and redraws it.
					case Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT:
						OnsiteLog.d(TAG, "INTENT_BROADCAST_CITYLIST chose default city");
						String cityIDDefault = bundle.getString("cityID");
						queryWeatherInfoByThread(false, false,cityIDDefault,Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
						break;
					default:
						break;
					}
				}
				// The hour is stored first so a later notification shows it. The re-query passes
				// isServiceNotify = false, so this path never posts
				// HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO.
				if (action.equalsIgnoreCase(Constants.INTENT_BROADCAST_PERIOD_UPDATE_WEATHER)) {
					OnsiteLog.d(TAG, "INTENT_BROADCAST_PERIOD_UPDATE_WEATHER 8:15 11:15 18:15 received");
					Bundle bundle = intent.getExtras();
					int time = bundle.getInt("time");
					String message = bundle.getString("message");
					OnsiteLog.d(TAG, "INTENT_BROADCAST_PERIOD_UPDATE_WEATHER  time=" + time + ", message=" + message);
					mCurUpdateTimeFromSevice = time;
					queryWeatherInfoByThread(false, false,mDefaultCityId,Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
				}
			}
		}
	};

	/**
	 * Hour sent with the last periodic-update broadcast. notifyWeatherInfo renders it as hour +
	 * ":00", so 8 becomes "8:00".
	 */
	private int mCurUpdateTimeFromSevice;
	/**
	 * Day codes for updateCircleData and shareWeatherChangeInfo. They are compared only for
	 * equality, and their numeric order does not follow the calendar.
	 */
	private static final int YESTERDAY = 2;
	private static final int TODAY = 1;
	private static final int TOMORROW = 3;
	private static final int AFTERTOMORROW = 4;
	/**
	 * Per-gesture scroll state, reset in onDown. mScrollDx is the running total of GestureDetector
	 * distanceX after clamping. mScrollFlag records whether the home page started shifted right
	 * (1), shifted left (-1) or at rest (0).
	 */
	private boolean mIsScrolling = false;
	private int mScrollFlag = 0; // 0.default, 1. left, -1.right
	private int mScrollDx = 0;
	/**
	 * Pixels moved per SlideActTask step; its sign sets the slide direction.
	 */
	private static final int SLIDE_SPEED = 40;
	private View mCurTouchView = null;
	/**
	 * On release, a drag past one third of the settings width snaps open, and a shorter one snaps
	 * closed.
	 */
	private static final int MOVE_SENSITIVE_RATIO = 3;
	/**
	 * Ignores extra share taps while a share is being prepared.
	 */
	private boolean mIsSharing;
	/**
	 * Keeps a second submission from starting while one is in flight. The worker thread clears it
	 * when the request finishes.
	 */
	private boolean mIsDoingSumitData = false;

	/**
	 * Launch pages and broadcasts are set up before the query manager exists. When no default city
	 * is stored, the built-in default is queried with isFirst=true. That call runs before initUI,
	 * so closeCitylistItems gets a null button and does nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setNoTitle(this);
		setContentView(R.layout.activity_main);
		mContext = this;
		OnsiteLog.d(TAG, "oncreate ");
		initLaunchPage();
		mPageName = getString(R.string.function_page_home);
		initNotificationService();
		registerBroadcast();
		mWeatherQueryManage = new WeatherQueryManage(this);
		SharedPreferences sp = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_WEATHER_INFO);
		if (sp != null) {
			String getDefaultCityId = SharePreferManage.getStringV(sp, SharePreferManage.KEY_SAVE_DEFAULT_CITY);
			if (getDefaultCityId != null && !"".equals(getDefaultCityId)) {
				mDefaultCityId = getDefaultCityId;
				OnsiteLog.d(TAG, "oncreate getDefaultCityId = " + mDefaultCityId);
			} else {
				OnsiteLog.d(TAG, "oncreate frist launch APP getDefaultCityId = " + mDefaultCityId);
				queryWeatherInfoByThread(true,false,mDefaultCityId,Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
			}
		}
		
		// Background image data is loaded before initUI and before any query result can call
		// updateWtBackgroundImg.
		SetBackgroundActivity.initCustmizeBgDataArrays(this);
		SetBackgroundActivity.initDefaultBgDataArrays(this);
		initUI();
		// When online, every stored city is re-queried. When offline, the screen is filled from
		// the cached JSON or, failing that, from bundled sample data.
		if (Utils.checkNwConnected(this)) {
			getAddedCityDataFromLocal(mDefaultCityId);
		} else {
			initCacheWtData(mDefaultCityId);
		}
		mHandler.sendEmptyMessageDelayed(Constants.HANDLER_START_SERVICE, Constants.HANDLER_DELAY_TIME_START_SERVICE);
	}

	/**
	 * Runs on every resume. When online and a previous session left its behavior flag set, the
	 * whole behavior preference file is cleared before submitting, so the flag is gone on the next
	 * resume even if the upload fails.
	 */
	private void checkSaveLastUserBData() {
		if (Utils.checkNwConnected(this)) {
			SharedPreferences sp = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_USERBEHAVIOR_INFO);
			boolean isSaveLastUserBehavior = SharePreferManage.getBooleanV(sp, SharePreferManage.KEY_SAVE_USERBEHAVIOR);
			OnsiteLog.d(TAG, "checkSaveLastUserBData  isSaveLastUserBehavior = " + isSaveLastUserBehavior);
			if (isSaveLastUserBehavior) {
				SharePreferManage.clearData(sp);
				submitUserBehaviorToServer();
			}
		}
	}

	/**
	 * On a first launch, saved background files are deleted and the welcome page is followed by
	 * the guide page. Later launches hide the guide at once and close only the welcome page after
	 * the delay.
	 */
	private void initLaunchPage() {
		OnsiteLog.d(TAG, "oncreate initLaunchPage ");
		mViewWelcomePage = findViewById(R.id.main_bg_welcome);
		mViewGuidePage = findViewById(R.id.main_bg_guide);
		mViewWelcomePage.setVisibility(View.VISIBLE);
		
		SharedPreferences sp = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_IS_FIRST_LAUNCH);
		boolean isNotFirstLaunch = SharePreferManage.getBooleanV(sp, SharePreferManage.KEY_LAUNCH_PAGE);
		OnsiteLog.d(TAG, "initLaunchPage isNotFirstLaunch = " + isNotFirstLaunch);
		if (isNotFirstLaunch) {
			OnsiteLog.d(TAG, "initLaunchPage seconds ");
			if (mViewGuidePage != null) {
				mViewGuidePage.setVisibility(View.GONE);
			}
			mHandler.sendEmptyMessageDelayed(Constants.HANDLER_CLOSE_WELCOME_PAGE, Constants.HANDLER_DELAY_TIME_CLOSE_WELCOME);
		} else {
			OnsiteLog.d(TAG, "initLaunchPage first ");
			Utils.deleteDir(SetBackgroundActivity.BG_FILE_PATH);
			mHandler.sendEmptyMessageDelayed(Constants.HANDLER_CLOSE_WELCOME_NEXT_PAGE, Constants.HANDLER_DELAY_TIME_CLOSE_WELCOME);
			// The launched flag is saved right away, so the guide is skipped on the next start
			// even if this session ends while it is showing.
			SharePreferManage.saveBooleanV(sp, SharePreferManage.KEY_LAUNCH_PAGE, true);
		}
	}

	/**
	 * Collapses the city row, then runs the query on a new thread. isFirst also loads the city ID
	 * index afterward, and isServiceNotify additionally posts a notification when today's data
	 * carries any change.
	 */
	private void queryWeatherInfoByThread(boolean isFirst,boolean isServiceNotify, String cityId,int intentType) {
		OnsiteLog.d(TAG, "queryWeatherInfoByThread isServiceNotify = " + isServiceNotify);
		closeCitylistItems(mBtnCitylistSwitch);
		new Thread(new Runnable() {
			@Override
			public void run() {
				OnsiteLog.d(TAG, "start thread ======");
				int result = mWeatherQueryManage.queryWeather(cityId,intentType);
				// A result of 1 counts as success; any other value is reported as a failure.
				if (result == 1) {
					if (intentType == Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT) {
						OnsiteLog.d(TAG, "start refresh the weahter data");
						// This is set on the worker thread before HANDLER_UPDATE_WEATHER_INFO is
						// posted, so the handler saves and draws the new default.
						mDefaultCityId = cityId;
						Message msg = mHandler.obtainMessage();
						msg.what = Constants.HANDLER_UPDATE_WEATHER_INFO;
						mHandler.sendMessage(msg);
						OnsiteLog.d(TAG, "queryWeatherInfoByThread line188 ");
						if (isServiceNotify && mWeatherQueryManage != null){
							WeatherInfo weatherInfo = mWeatherQueryManage.getTodayWeatherInfo();
							// A notification is posted only when isWeatherChanged finds a
							// non-empty warning or weather tip for today.
							if (weatherInfo != null && isWeatherChanged(weatherInfo)) {
								OnsiteLog.d(TAG, "queryWeatherInfoByThread line194");
								msg = mHandler.obtainMessage();
								msg.what = Constants.HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO;
								mHandler.sendMessage(msg);
							}
						}
					} else {
						OnsiteLog.d(TAG, "notify update the city list UI");
						Message msg = mHandler.obtainMessage();
						msg.what = Constants.HANDLER_UPDATE_ADD_CITYLIST_INFO;
						mHandler.sendMessage(msg);
					}
				} else {
					OnsiteLog.d(TAG, "query weather info failed ");
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.HANDLER_UPDATE_WEATHER_INFO_FAILED;
					mHandler.sendMessage(msg);
				}
				// The city index loads whether or not the query succeeded, and only after it, so
				// the first forecast is not delayed by reading the file.
				if (isFirst) {
					OnsiteLog.d(TAG, "start thread readCityIdFile ======");
					CitySearchActivity.sCityIdData = Utils.readCityIdFile(MainActivity.this, R.raw.city_id_simple);
				}
			}
		}).start();
	}

	/**
	 * Order matters. initTopTiUI sets mSettings and mIVSettings, and initBottomCitylistUI builds
	 * its row from mDefaultCityId and the shared list. fitLayout runs last because it needs both
	 * the home page and the settings panel.
	 */
	private void initUI() {
		mVGHomePage = (ViewGroup) findViewById(R.id.main_includ_home_page);
		mVGHomePage.setOnTouchListener(this);
		initTopTiUI();
		initYesterdayWtUI();
		initTodayWtUI();
		initCircleCompareWtUI();
		initTomorrowWtUI();
		initBottomCitylistUI();
		initAfterTomorrowWtUI();
		mGestureDetector = new GestureDetector(this);
		// With long press disabled, holding a finger still and then dragging is reported as a
		// scroll, not swallowed by a long-press event.
		mGestureDetector.setIsLongpressEnabled(false);
		fitLayout();
	}

	/**
	 * The settings panel and the settings icon go through onTouch, so a tap on the icon is
	 * resolved in onSingleTapUp and a drag slides the panel. The panel's back button closes it
	 * with the same slide.
	 */
	@SuppressLint("ClickableViewAccessibility") private void initTopTiUI() {
		mSettings = (Settings) findViewById(R.id.main_settings);
		mSettings.setOnTouchListener(this);
		View mIVSettingsBack = mSettings.getBackButton();
		if (mIVSettingsBack != null) {
			mIVSettingsBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeSettingLayout();
					Utils.addUserBehavior(getString(R.string.function_page_settings), getString(R.string.function_event_back));
				}
			});
		}
		mIVSettings = (ImageView) findViewById(R.id.h_top_settings);
		mIVSettings.setOnTouchListener(this);
		mTVCity = (TextView) findViewById(R.id.h_top_city);
		mTVCity.setOnClickListener(mOnClickGotoCity);
		mIVCityArrow = (ImageView) findViewById(R.id.h_top_arrowdown);
		mIVCityArrow.setOnClickListener(mOnClickGotoCity);
		mIVShare = (ImageView) findViewById(R.id.h_top_share);
		// Builds share text from today's, tomorrow's and the next day's summaries, one line each,
		// skipping empty ones. If all three are empty, the not-changed message is used instead.
		mIVShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnsiteLog.d(TAG, "shareOnClickLister ");
				if (!mIsSharing) {
					Utils.addUserBehavior(mPageName, getString(R.string.function_event_share));
					mIsSharing = true;
					final ProgressDialog pd = DialogUtils.showProgressDialog(MainActivity.this, getString(R.string.loading_msg),
							false, null, null);
					// The thread immediately posts its work back through runOnUiThread, so the
					// text building and the share call run on the main thread after the progress
					// dialog is up.
					new Thread(new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									boolean isChanged = false;
									StringBuffer sb = new StringBuffer();
									String shareTadayWtChanged = shareWeatherChangeInfo(mWeatherQueryManage.getTodayWeatherInfo(),
											TODAY);
									String shareTomorrowWtChanged = shareWeatherChangeInfo(
											mWeatherQueryManage.getTomorrowWeatherInfo(), TOMORROW);
									String shareAfterTomorrowWtChanged = shareWeatherChangeInfo(
											mWeatherQueryManage.getAfterTomWeatherInfo(), AFTERTOMORROW);
									if (shareTadayWtChanged != null && !"".equals(shareTadayWtChanged)) {
										sb.append(shareTadayWtChanged + "\n");
										isChanged = true;
									}
									if (shareTomorrowWtChanged != null && !"".equals(shareTomorrowWtChanged)) {
										sb.append(shareTomorrowWtChanged + "\n");
										isChanged = true;
									}
									if (shareAfterTomorrowWtChanged != null && !"".equals(shareAfterTomorrowWtChanged)) {
										sb.append(shareAfterTomorrowWtChanged + "\n");
										isChanged = true;
									}
									if (!isChanged) {
										sb.append(getString(R.string.share_content_wt_not_change_msg));
									}
									String shareInfo = sb.toString();
									OnsiteLog.d(TAG, "shareOnClickLister shareInfo = " + shareInfo);
									pd.dismiss();
									ShareSdkImp.showShare(MainActivity.this,
											shareInfo + getString(R.string.share_content_addition_msg),
											ShareSdkImp.PATH_CAPTURE, R.drawable.ic_launcher, R.string.app_name,
											R.string.share_title, mVGHomePage);
									// Cleared only after showShare returns, so taps during
									// preparation are ignored.
									mIsSharing = false;
								}
							});
						}
					}).start();
				}
			}
		});
	}

	private void initTodayWtUI() {
		mVGTodayContainer = (ViewGroup) findViewById(R.id.h_top_today_wt_contain);
		mIVTodayWtIcon = (ImageView) findViewById(R.id.h_top_today_wt_icon);
		mTVTodayWtIconInfo = (TextView) findViewById(R.id.h_top_today_wt_icon_info);
		mTVTodayWtDate = (TextView) findViewById(R.id.h_top_today_wt_info_date);
		mTVTodayWtDate.setText(Utils.getCurrentDateWeek(mContext));
		mTVTodayWtTemperature = (TextView) findViewById(R.id.h_top_today_wt_info_temperature);
		mIVTodayWtTempSIcon = (ImageView) findViewById(R.id.h_top_today_wt_temp_status_icon);
		mTVTodayWtWind = (TextView) findViewById(R.id.h_top_today_wt_info_wind);
		// Tapping today's block collapses any expanded forecast panel and puts today's comparison
		// back in the circle.
		mVGTodayContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setCircleDefaultData();
				Utils.addUserBehavior(mPageName, getString(R.string.function_event_today_weather));
			}
		});
	}

	private void initCircleCompareWtUI() {
		mVGCircleRootUI = (ViewGroup) findViewById(R.id.h_circle_contain);
		mTVCompareWtTitle = (TextView) findViewById(R.id.h_circle_info_title);
		mIvMeteorWtIcon = (ImageView) findViewById(R.id.h_circle_wt_icon);
		mIvMeteorWtIcon.setOnClickListener(mOnClickListenerShowTips);
		mIVCompareWtWetIcon = (ImageView) findViewById(R.id.h_circle_wt_info_wet_icon);
		mTVCompareWtInfoWet = (TextView) findViewById(R.id.h_circle_wt_info_wet);
		mIVCompareWtDayIcon = (ImageView) findViewById(R.id.h_circle_wt_info_day_icon);
		mTVCompareWtInfo = (TextView) findViewById(R.id.h_circle_wt_info);
		mVgTemperChangeContainer = (ViewGroup) findViewById(R.id.h_circle_wt_change_container);
		// The touch listener is attached together with the click listener so that
		// mClickedTempContainerLoc is set before each click on this container.
		mVgTemperChangeContainer.setOnTouchListener(tempTipsOnTouch);
		mVgTemperChangeContainer.setOnClickListener(mOnClickListenerShowTips);
		mVgDayInfoContainer = (ViewGroup) findViewById(R.id.h_circle_wt_info_day);
		mVgNightInfoContainer = (ViewGroup) findViewById(R.id.h_circle_wt_info_night);
		mTVCompareWtInfoDay = (TextView) findViewById(R.id.h_circle_wt_info_temp_day);
		mTVCompareWtInfoNight = (TextView) findViewById(R.id.h_circle_wt_info_temp_night);
		mTVCompareIconWtInfo = (TextView) findViewById(R.id.h_circle_icon_wt);
		mVgCenterTipsUI = (ViewGroup) findViewById(R.id.h_center_tips);
		mTvMeteorTipsText = (TextView) findViewById(R.id.h_circle_meteor_tips_msg);
	}

	/**
	 * Keeps the bubble centered. With isUpdate true the top margin is 40 px, or the dimension
	 * resource when the meteor icon is visible; with false it is 0. For example, isUpdate true
	 * with the icon gone gives 40.
	 */
	private void updateTipsLoc(boolean isUpdate) {
		OnsiteLog.d(TAG, "updateTipsLoc isUpdate = " + isUpdate);
		if (mVgCenterTipsUI != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVgCenterTipsUI.getLayoutParams();
			lp.gravity = Gravity.CENTER;
			lp.topMargin = 40;
			if (isUpdate) {
				if (mIvMeteorWtIcon != null && mIvMeteorWtIcon.getVisibility() == View.VISIBLE) {
					lp.topMargin = getResources().getDimensionPixelSize(R.dimen.homepage_circle_tips_temperature_margin_top);
				}
			} else {
				lp.topMargin = 0;
			}
			mVgCenterTipsUI.setLayoutParams(lp);
		}
	}

	private void initYesterdayWtUI() {
		mVGYesterdayContainV = (ViewGroup) findViewById(R.id.h_bottom_r_yesterday);
		mTVYesterdayTitle = (TextView) findViewById(R.id.h_bottom_r_yesterday_title);
		mTVYesterdayInfo = (TextView) findViewById(R.id.h_bottom_r_yesterday_info);
	}

	/**
	 * Toggle. The first tap highlights tomorrow, resets the other panel, shows tomorrow's
	 * comparison in the circle (or hides it when nothing changed) and expands the panel with wind
	 * and range. The second tap resets everything to today.
	 */
	private void initTomorrowWtUI() {
		mVGTomorrowContainV = (ViewGroup) findViewById(R.id.includ_home_tomorrow_temp_page);
		mTVTomorrowTitle = (TextView) findViewById(R.id.h_bottom_r_tomorrow_title);
		mTVTomorrowInfoTempChange = (TextView) findViewById(R.id.h_bottom_r_tomorrow_temp_changed);
		mIVTomorrowInfoTempIcon = (ImageView) findViewById(R.id.h_bottom_r_tomorrow_info_temp_icon);
		mTVTomorrowInfoTemp = (TextView) findViewById(R.id.h_bottom_r_tomorrow_info_temp);
		mTVTomorrowInfoNoChanged = (TextView) findViewById(R.id.h_bottom_r_tomorrow_no_changed);
		mVGTomorrowContainV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnsiteLog.d(TAG, "tomorrow weather changed onclicked");
				if (mWeatherQueryManage != null) {
					OnsiteLog.d(TAG, "tomorrow mIsClickedTomorrow = " + mIsClickedTomorrow);
					if (!mIsClickedTomorrow) {
						mIsClickedTomorrow = true;
						mVGTomorrowContainV.setBackgroundResource(R.drawable.tomorrow_bg_mv);
						setBRAfterTomorrowUIDefault();
						// isWeatherChanged returns false for null info, so missing tomorrow data
						// hides the circle instead of drawing it.
						boolean isChanged = isWeatherChanged(mWeatherQueryManage.getTomorrowWeatherInfo());
						if (isChanged) {
							mVGCircleRootUI.setVisibility(View.VISIBLE);
							updateCircleData(mWeatherQueryManage.getTomorrowWeatherInfo(), TOMORROW);
						} else {
							hideCircleUI();
						}
						updatedTomorrowDataClicked(mWeatherQueryManage.getTomorrowWeatherInfo());
						Utils.addUserBehavior(mPageName, getString(R.string.function_event_tomorrow_weather));
					} else {
						setCircleDefaultData();
					}
				}
			}
		});
	}

	/**
	 * Same toggle as tomorrow, for the day after tomorrow. It resets the tomorrow panel instead.
	 */
	private void initAfterTomorrowWtUI() {
		mVGAfterTomorrowContainV = (ViewGroup) findViewById(R.id.includ_home_aftertomorrow_temp_page);
		mTVAfterTomorrowTitle = (TextView) findViewById(R.id.h_bottom_r_aftertomorrow_title);
		mTVAfterTomorrowInfoTempChange = (TextView) findViewById(R.id.h_bottom_r_aftertomorrow_temp_changed);
		mIVAfterTomorrowInfoTempIcon = (ImageView) findViewById(R.id.h_bottom_r_aftertomorrow_info_temp_icon);
		mTVAfterTomorrowInfoTemp = (TextView) findViewById(R.id.h_bottom_r_aftertomorrow_info_temp);
		mTVAfterTomorrowInfoNoChanged = (TextView) findViewById(R.id.h_bottom_r_aftertomorrow_no_changed);
		OnsiteLog.e(TAG, "进入ui" + mVGAfterTomorrowContainV);
		mVGAfterTomorrowContainV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnsiteLog.d(TAG, "Aftertomorrow weather changed onclicked");
				if (mWeatherQueryManage != null) {
					OnsiteLog.d(TAG, "Aftertomorrow mIsClickedAftertomorrow = " + mIsClickedAftertomorrow);
					if (!mIsClickedAftertomorrow) {
						mIsClickedAftertomorrow = true;
						mVGAfterTomorrowContainV.setBackgroundResource(R.drawable.tomorrow_bg_mv);
						setBRTomorrowUIDefault();
						boolean isChanged = isWeatherChanged(mWeatherQueryManage.getAfterTomWeatherInfo());
						OnsiteLog.d(TAG, "Aftertomorrow clicked ischanged = " + isChanged);
						if (isChanged) {
							mVGCircleRootUI.setVisibility(View.VISIBLE);
							updateCircleData(mWeatherQueryManage.getAfterTomWeatherInfo(), AFTERTOMORROW);
						} else {
							hideCircleUI();
						}
						updatedAfterTomorDataClicked(mWeatherQueryManage.getAfterTomWeatherInfo());
						Utils.addUserBehavior(mPageName, getString(R.string.function_event_aftertomorrow_weather));
					} else {
						setCircleDefaultData();
					}
				}
			}
		});
	}

	/**
	 * Common reset used by several taps and by every full redraw. It clears both expanded flags,
	 * restores both backgrounds, shows today's comparison or hides the circle, and redraws both
	 * forecast panels in their compact form.
	 */
	private void setCircleDefaultData() {
		OnsiteLog.d(TAG, "setCircleDefaultData");
		mIsClickedTomorrow = false;
		mIsClickedAftertomorrow = false;
		mVGTomorrowContainV.setBackgroundResource(R.drawable.tomorrow_bg_nor);
		mVGAfterTomorrowContainV.setBackgroundResource(R.drawable.tomorrow_bg_nor);
		if (mWeatherQueryManage != null) {
			boolean isChanged = isWeatherChanged(mWeatherQueryManage.getTodayWeatherInfo());
			if (isChanged) {
				mVGCircleRootUI.setVisibility(View.VISIBLE);
				updateCircleData(mWeatherQueryManage.getTodayWeatherInfo(), TODAY);
			} else {
				hideCircleUI();
			}
			updateTomorrowWtData(mWeatherQueryManage.getTomorrowWeatherInfo());
			updateAfterTomorrowWtData(mWeatherQueryManage.getAfterTomWeatherInfo());
		}
	}

	/**
	 * Collapses only the tomorrow panel, leaving the circle alone for the caller to redraw.
	 */
	private void setBRTomorrowUIDefault() {
		mIsClickedTomorrow = false;
		mVGTomorrowContainV.setBackgroundResource(R.drawable.tomorrow_bg_nor);
		if (mWeatherQueryManage != null) {
			updateTomorrowWtData(mWeatherQueryManage.getTomorrowWeatherInfo());
		}
	}

	private void setBRAfterTomorrowUIDefault() {
		mIsClickedAftertomorrow = false;
		mVGAfterTomorrowContainV.setBackgroundResource(R.drawable.tomorrow_bg_nor);
		if (mWeatherQueryManage != null) {
			updateAfterTomorrowWtData(mWeatherQueryManage.getAfterTomWeatherInfo());
		}
	}

	/**
	 * Offline start path. The cached JSON is parsed into city info and a day array, and it is used
	 * only with more than three entries, indexed 0 to 3 as yesterday, today, tomorrow and the day
	 * after.
	 */
	private void initCacheWtData(String defCityId) {
		OnsiteLog.d(TAG, "initCacheWtData entry");
		boolean isGetCacheData = false;
		SharedPreferences sp = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_WEATHER_INFO);
		if (sp != null) {
			String locWtinfo = SharePreferManage.getStringV(sp, SharePreferManage.KEY_WEATHER_INFO);
			if (locWtinfo != null && !"".equals(locWtinfo)) {
				OnsiteLog.d(TAG, "initWeatherData start ====");
				isGetCacheData = true;
				WeatherCityInfo weatherCityInfo = WeatherQueryManage.parseWtCityinfoJsonData(locWtinfo);
				WeatherInfo[] wtInfo = WeatherQueryManage.parseWeatherInfoJsonData(locWtinfo, defCityId);
				mWeatherQueryManage.setWeatherCityInfoBeanObj(weatherCityInfo);
				mWeatherQueryManage.setWeatherInfoArrays(wtInfo);
				OnsiteLog.d(TAG, "initWeatherData step2 ");
				if (wtInfo != null && wtInfo.length > 3) {
					OnsiteLog.d(TAG, "initWeatherData step3 ");
					// Every day entry gets the same city names, so any day object later passed to
					// a view or notification shows the city.
					if (weatherCityInfo != null) {
						wtInfo[0].setCityNameCn(weatherCityInfo.getNameCN());
						wtInfo[0].setCityNameEn(weatherCityInfo.getNameEN());
						wtInfo[1].setCityNameCn(weatherCityInfo.getNameCN());
						wtInfo[1].setCityNameEn(weatherCityInfo.getNameEN());
						wtInfo[2].setCityNameCn(weatherCityInfo.getNameCN());
						wtInfo[2].setCityNameEn(weatherCityInfo.getNameEN());
						wtInfo[3].setCityNameCn(weatherCityInfo.getNameCN());
						wtInfo[3].setCityNameEn(weatherCityInfo.getNameEN());
					}
					OnsiteLog.d(TAG, "initWeatherData current city = " + wtInfo[1].getCityNameCn());
					mTVCity.setText(wtInfo[1].getCityNameCn());
					updateYesterdayWtData(wtInfo[0]);
					updateTodayWtData(wtInfo[1]);
					updateTomorrowWtData(wtInfo[2]);
					updateAfterTomorrowWtData(wtInfo[3]);
					if (wtInfo[1] != null) {
						OnsiteLog.d(TAG, "initWeatherData current step4");
						// Today's entry is added to the shared list only when its city ID is not
						// already there, so a repeated start does not duplicate the row.
						if (!WeatherQueryManage.checkIsExistWtInfoCitylist(wtInfo[1].getCityID())) {
							OnsiteLog.d(TAG, "initWeatherData current step5 add list");
							WeatherQueryManage.sCityWeatherList.add(wtInfo[1]);
						}
					}
				}
			}
		}
		// A final copy is needed because the anonymous Runnable reads it after the method has
		// moved on.
		final boolean isGetCacheDataRs = isGetCacheData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				OnsiteLog.d(TAG, "initCacheWtData start thread readCityIdFile ======");
				CitySearchActivity.sCityIdData = Utils.readCityIdFile(MainActivity.this, R.raw.city_id_simple);
				OnsiteLog.d(TAG, "initCacheWtData start thread isGetCacheData =" + isGetCacheDataRs);
				// With no cache, the bundled sample data is parsed as if it were a response for
				// the default city. HANDLER_UPDATE_WEATHER_INFO then draws it and saves the
				// default city.
				if (!isGetCacheDataRs) {
					// Sample data is parsed as a default-city result, so a success posts the same
					// HANDLER_UPDATE_WEATHER_INFO a live query would.
					String dummyJsonData = Utils.readCityIdFile(mContext, R.raw.dummy_wt_data);
					OnsiteLog.d(TAG, "initCacheWtData  dummyJsonData ===" + dummyJsonData);
					int result = mWeatherQueryManage.dealParseJsonData(mDefaultCityId, Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT,
							dummyJsonData);
					OnsiteLog.d(TAG, "initCacheWtData parson  rs ===" + result);
					if (result == 1) {
						Message msg = mHandler.obtainMessage();
						msg.what = Constants.HANDLER_UPDATE_WEATHER_INFO;
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * The switch reacts only with more than two list entries. With the default plus one other
	 * city, the collapsed row already shows that single added city, so there is nothing to expand.
	 */
	private void initBottomCitylistUI() {
		OnsiteLog.e(TAG, "initBottomCitylistUI begin");
		mVgBtmLstConntainer = (ViewGroup) findViewById(R.id.h_bottom_citylist);
		mVgBtmLstInfoConntainer = (ViewGroup) findViewById(R.id.h_bottom_citylist_info_container);
		mBtnCitylistSwitch = (Button) findViewById(R.id.h_bottom_citylist_switch);
		mBtnCitylistSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnsiteLog.d(TAG, "mBtnCitylistSwitch onClick ");
				int citylistSize = WeatherQueryManage.sCityWeatherList.size();
				OnsiteLog.d(TAG, "mBtnCitylistSwitch citylistSize = " + citylistSize);
				if (citylistSize > 2) {
					if (!mIsUpCitylistItems) {
						mIsUpCitylistItems = true;
						openCitylistItems(v, citylistSize);
						Utils.addUserBehavior(mPageName, getString(R.string.function_event_open_citylist));
					} else {
						mIsUpCitylistItems = false;
						closeCitylistItems(v);
						Utils.addUserBehavior(mPageName, getString(R.string.function_event_close_citylist));
					}
				}
			}
		});
		// Builds the collapsed row once at startup from whatever the shared list holds at that
		// moment.
		updateBotmCitylistItems(false);
		OnsiteLog.d(TAG, "initBottomCitylistUI end height = "
				+ ((FrameLayout.LayoutParams) mVgBtmLstConntainer.getLayoutParams()).height);
	}

	/**
	 * A null view changes nothing, not even the expanded flag. Otherwise the row is rebuilt with
	 * one item, its height is set to one item, and the arrow points up.
	 */
	private void closeCitylistItems(View view) {
		OnsiteLog.d(TAG, "closeCitylistItems entry");
		if (view != null) {
			mIsUpCitylistItems = false;
			updateBotmCitylistItems(false);
			float tempH = getResources().getDimension(R.dimen.homepage_bottom_citylist_item_height);
			setCitylistHeight((int) tempH);
			view.setBackgroundResource(R.drawable.arrow_up);
		}
	}

	/**
	 * Height is (size - 1) item heights, because the default city is listed but never shown. For
	 * example, 4 entries at 60 px each give 180 px, room for three rows.
	 */
	private void openCitylistItems(View view, int citylistSize) {
		OnsiteLog.d(TAG, "openCitylistItems entry");
		if (view != null) {
			view.setBackgroundResource(R.drawable.arrow_down);
			updateBotmCitylistItems(true);
			float tempH = getResources().getDimension(R.dimen.homepage_bottom_citylist_item_height);
			int totalH = (int) ((citylistSize - 1) * tempH);
			setCitylistHeight(totalH);
		}
	}

	private void setCitylistHeight(int height) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVgBtmLstConntainer.getLayoutParams();
		lp.height = height;
		OnsiteLog.d(TAG, "mBtnCitylistSwitch current height = " + lp.height);
		mVgBtmLstConntainer.setLayoutParams(lp);
	}

	/**
	 * Rebuilds the row from scratch on each call, skipping the entry whose ID equals
	 * mDefaultCityId. When isShowAll is false, the loop stops after the first non-default entry. A
	 * null list leaves the views untouched, and one or zero entries hide the container.
	 */
	private void updateBotmCitylistItems(boolean isShowAll) {
		OnsiteLog.d(TAG, "updateBotmCitylistItems isShowAll = " + isShowAll);
		if (WeatherQueryManage.sCityWeatherList != null) {
			int citylistSize = WeatherQueryManage.sCityWeatherList.size();
			OnsiteLog.d(TAG, "updateBotmCitylistItems citylistSize = " + citylistSize);
			if (citylistSize > 1) {
				mVgBtmLstConntainer.setVisibility(View.VISIBLE);
				mVgBtmLstInfoConntainer.removeAllViews();
				for (int i = 0; i < citylistSize; i++) {
					WeatherInfo weatherInfo = WeatherQueryManage.sCityWeatherList.get(i);
					if (weatherInfo != null && !weatherInfo.getCityID().equals(mDefaultCityId)) {
						OnsiteLog.d(TAG, "updateBotmCitylistItems i = " + i);
						View view = addBotmCitylistItems(weatherInfo);
						if (view != null) {
							mVgBtmLstInfoConntainer.addView(view);
							view.setOnClickListener(mOnClickCitylistItmesListener);
							OnsiteLog.d(TAG, "updateBotmCitylistItems addBotmCitylistItems one successfully ");
						}
						// The break is inside the non-default check, so the default entry never
						// ends the loop early.
						if (!isShowAll) {
							break;
						}
					}
				}
			} else {
				mVgBtmLstInfoConntainer.removeAllViews();
				mVgBtmLstConntainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates one row for a city. The row's ID is the city ID as an int, so the click listener
	 * can recover it. A non-numeric ID is only printed, and the row keeps its inflated ID.
	 */
	private View addBotmCitylistItems(WeatherInfo weatherInfo) {
		OnsiteLog.d(TAG, "addBotmCitylistItems entry ");
		View inflaterView = null;
		if (weatherInfo != null) {
			inflaterView = LayoutInflater.from(this).inflate(R.layout.home_citylist_item, null);
			try {
				inflaterView.setId(Integer.parseInt(weatherInfo.getCityID()));
				OnsiteLog.d(TAG, "addBotmCitylistItems inflaterView.setId = " + weatherInfo.getCityID());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These member fields are overwritten for each row, so after a rebuild they refer to
			// the last row created.
			mTvCitylistItemName = (TextView) inflaterView.findViewById(R.id.h_citylist_item_cityname);
			mIvCitylistItemWtIcon = (ImageView) inflaterView.findViewById(R.id.h_citylist_item_wt_icon);
			mTvCitylistItemTempareture = (TextView) inflaterView.findViewById(R.id.h_citylist_item_wt_tempareture);
			mTvCitylistItemDetail = (TextView) inflaterView.findViewById(R.id.h_citylist_item_wt_detail);
			mTvCitylistItemName.setText(weatherInfo.getCityNameCn());
			if (Utils.isNight()) {
				OnsiteLog.d(TAG, "addBotmCitylistItems night ");
				String temperature = weatherInfo.getFbNight();
				updateTempIconRes(this, temperature, mIvCitylistItemWtIcon);
			} else {
				OnsiteLog.d(TAG, "addBotmCitylistItems daytime ");
				String tempareture = weatherInfo.getFaDaytime();
				updateTempIconRes(this, tempareture, mIvCitylistItemWtIcon);
			}
			// The range reads night then day, each value padded by fillStr, for example "  5° ~
			// 12°" when night is "5".
			String tempNight = fillStr(this, weatherInfo.getFdNightTemp());
			String tempDaytime = fillStr(this, weatherInfo.getFcDaytimeTemp());
			String curTemperature = new StringBuilder().append(tempNight).append(getString(R.string.degrees)).append(" ~ ")
					.append(tempDaytime).append(getString(R.string.degrees)).toString();
			mTvCitylistItemTempareture.setText(curTemperature);

			String nigthTemperChanged = weatherInfo.getBa3NightChange();
			String daytimeTemperChanged = weatherInfo.getBa1DaytimeChange();

			String showDaytimeChangedText = "";
			// A day or night part is left out when its parsed value is 0. The trim removes the
			// joining space when only one part, or none, is present.
			int dayTimeTemperature = Utils.parseAbsIntTemperature(daytimeTemperChanged);
			if (dayTimeTemperature != 0) {
				showDaytimeChangedText = new StringBuilder().append(getString(R.string.daytime)).append(" ")
						.append(Utils.getTempUpDownSignal(mContext, daytimeTemperChanged)).append(" ").append(dayTimeTemperature)
						.append(getString(R.string.degrees)).toString();
			}
			
			int nightTemperature = Utils.parseAbsIntTemperature(nigthTemperChanged);
			String showNightChangedText = "";
			if (nightTemperature != 0) {
				showNightChangedText = new StringBuilder().append(getString(R.string.night)).append(" ")
						.append(Utils.getTempUpDownSignal(mContext, nigthTemperChanged)).append(" ").append(nightTemperature)
						.append(getString(R.string.degrees)).toString();
			}

			String setChangeTempInfo = new StringBuilder().append(showDaytimeChangedText).append(" ").append(showNightChangedText)
					.toString();
			mTvCitylistItemDetail.setText(setChangeTempInfo.trim());
		}
		return inflaterView;
	}

	/**
	 * Values shorter than two characters get two text_space strings in front, so "5" becomes two
	 * spacers followed by "5", while "12" is left unchanged. Null is returned as null, and an
	 * empty string is padded too.
	 */
	private static String fillStr(Context context, String tempNight) {
		if (tempNight != null) {
			int len = tempNight.length();
			OnsiteLog.d(TAG, "fillStr len = " + len);
			if (len < 2) {
				tempNight = new StringBuilder().append(context.getString(R.string.text_space))
						.append(context.getString(R.string.text_space)).append(tempNight).toString();
			}
		}
		return tempNight;
	}

	/**
	 * Redraws the whole home screen from the query manager's current data, then collapses the city
	 * row and resets both panels and the circle to today.
	 */
	private void updateWeatherData() {
		if (mWeatherQueryManage != null) {
			WeatherCityInfo weatherCityInfo = mWeatherQueryManage.getWeatherCityInfoBeanObj();
			WeatherInfo todayWtInfo = mWeatherQueryManage.getTodayWeatherInfo();
			WeatherInfo yesterdayWtInfo = mWeatherQueryManage.getYesterdayWeatherInfo();
			WeatherInfo tomorrowWtInfo = mWeatherQueryManage.getTomorrowWeatherInfo();
			WeatherInfo aftertomorrowWtInfo = mWeatherQueryManage.getAfterTomWeatherInfo();

			// getNameCN is called without a check, so a city info object must exist whenever
			// HANDLER_UPDATE_WEATHER_INFO is posted.
			String currentCity = weatherCityInfo.getNameCN();
			mTVCity.setText(currentCity);
			OnsiteLog.d(TAG, "updateWeatherData current city name = " + currentCity);
			updateYesterdayWtData(yesterdayWtInfo);
			updateTodayWtData(todayWtInfo);
			updateTomorrowWtData(tomorrowWtInfo);
			updateAfterTomorrowWtData(aftertomorrowWtInfo);
			updateBotmCitylistItems(false);
			setCircleDefaultData();
		}
	}

	/**
	 * The current half of day decides which weather text, wind and icon are shown. That same text
	 * picks the page background. The range is night then day, for example "12 ~ 20" plus the
	 * degree string.
	 */
	@SuppressLint("NewApi") private void updateTodayWtData(WeatherInfo weatherInfo) {
		OnsiteLog.d(TAG, "updateTodayWtData start ====");
		if (weatherInfo != null) {
			OnsiteLog.d(TAG, "updateTodayWtData doing");
			mTVTodayWtDate.setText(Utils.getCurrentDateWeek(mContext));
			String temperature = "";
			if (Utils.isNight()) {
				OnsiteLog.d(TAG, "updateTodayWtData night ");
				temperature = weatherInfo.getFbNight();
				mTVTodayWtIconInfo.setText(temperature);
				mTVTodayWtWind.setText(new StringBuilder().append(weatherInfo.getFfNightWind()).append(" ")
						.append(weatherInfo.getFhNightWindlevel()).toString());
				updateTempIconRes(this, temperature, mIVTodayWtIcon);
			} else {
				OnsiteLog.d(TAG, "updateTodayWtData daytime ");
				temperature = weatherInfo.getFaDaytime();
				mTVTodayWtIconInfo.setText(temperature);
				mTVTodayWtWind.setText(new StringBuilder().append(weatherInfo.getFeDaytimeWind()).append(" ")
						.append(weatherInfo.getFgDaytimeWindLevel()).toString());
				updateTempIconRes(this, temperature, mIVTodayWtIcon);
			}
			updateWtBackgroundImg(temperature);
			OnsiteLog.d("temperature", temperature);
			mTVTodayWtTemperature.setText(new StringBuilder().append(weatherInfo.getFdNightTemp()).append(" ~ ")
					.append(weatherInfo.getFcDaytimeTemp()).append(getString(R.string.degrees)).toString());
			// The circle is drawn here, and setCircleDefaultData draws it again when called from
			// updateWeatherData.
			boolean isChanged = isWeatherChanged(weatherInfo);
			if (isChanged) {
				mVGCircleRootUI.setVisibility(View.VISIBLE);
				updateCircleData(weatherInfo, TODAY);
			} else {
				hideCircleUI();
			}
		}
	}


	/**
	 * Only the temperature range is shown for yesterday, in the same "night ~ day" order as today.
	 */
	private void updateYesterdayWtData(WeatherInfo weatherInfo) {
		OnsiteLog.d(TAG, "updateYesterdayWtData start ====");
		if (weatherInfo != null) {
			OnsiteLog.d(TAG, "updateYesterdayWtData doing");
			mTVYesterdayInfo.setText(new StringBuilder().append(weatherInfo.getFdNightTemp()).append(" ~ ")
					.append(weatherInfo.getFcDaytimeTemp()).append(getString(R.string.degrees)).toString());
		}
	}

	/**
	 * Expanded tomorrow view. All three detail views are forced visible, the change line is
	 * replaced by wind and wind level for the current half of day, and the range is shown in full.
	 */
	private void updatedTomorrowDataClicked(WeatherInfo weatherInfo) {
		if (weatherInfo != null) {
			mTVTomorrowInfoTemp.setVisibility(View.VISIBLE);
			mIVTomorrowInfoTempIcon.setVisibility(View.VISIBLE);
			mTVTomorrowInfoTempChange.setVisibility(View.VISIBLE);
			mTVTomorrowInfoNoChanged.setVisibility(View.GONE);
			if (Utils.isNight()) {
				OnsiteLog.d(TAG, "updatedTomorrowDataClicked night ");
				String temperature = weatherInfo.getFbNight();
				mTVTomorrowInfoTempChange.setText(
						new StringBuilder().append(weatherInfo.getFfNightWind()).append(" ").append(weatherInfo.getFhNightWindlevel()).toString());
				updateTempIconRes(this, temperature, mIVTomorrowInfoTempIcon);
			} else {
				OnsiteLog.d(TAG, "updatedTomorrowDataClicked daytime ");
				String tempareture = weatherInfo.getFaDaytime();
				mTVTomorrowInfoTempChange.setText(new StringBuilder().append(weatherInfo.getFeDaytimeWind()).append(" ")
						.append(weatherInfo.getFgDaytimeWindLevel()).toString());
				updateTempIconRes(this, tempareture, mIVTomorrowInfoTempIcon);
			}
			mTVTomorrowInfoTemp.setText(new StringBuilder().append(weatherInfo.getFdNightTemp()).append(" ~ ")
					.append(weatherInfo.getFcDaytimeTemp()).append(getString(R.string.degrees)).toString());
		}
	}

	/**
	 * Compact tomorrow view. With no change it shows only the no-change label. Otherwise the
	 * weather text and icon appear only when a tip exists for the current half of day, and the
	 * change line joins label, sign and number without spaces.
	 */
	private void updateTomorrowWtData(WeatherInfo weatherInfo) {
		OnsiteLog.d(TAG, "updateTomorrowWtData start ====");
		if (weatherInfo != null) {
			OnsiteLog.d(TAG, "updateTomorrowWtData doing");
			String tempeNight = weatherInfo.getBb3NightWt();
			String tempeDaytime = weatherInfo.getBb1DaytimeWt();
			String tempDaytimeChanged = weatherInfo.getBa1DaytimeChange();
			String tempNightChanged = weatherInfo.getBa3NightChange();

			if (!isWeatherChanged(weatherInfo)) {
				OnsiteLog.d(TAG, "updateTomorrowWtData no changed ");
				mTVTomorrowInfoTempChange.setVisibility(View.GONE);
				mTVTomorrowInfoNoChanged.setVisibility(View.VISIBLE);
				mTVTomorrowInfoTemp.setVisibility(View.GONE);
				mIVTomorrowInfoTempIcon.setVisibility(View.GONE);
			} else {
				OnsiteLog.d(TAG, "updateTomorrowWtData display changed weather info  ");
				mTVTomorrowInfoTempChange.setVisibility(View.VISIBLE);
				mTVTomorrowInfoNoChanged.setVisibility(View.GONE);
				if (Utils.isNight()) {
					if (isShowWtIconNight(weatherInfo)) {
						mTVTomorrowInfoTemp.setVisibility(View.VISIBLE);
						mIVTomorrowInfoTempIcon.setVisibility(View.VISIBLE);
						mTVTomorrowInfoTemp.setText(tempeNight);
						updateTempIconRes(this, tempeNight, mIVTomorrowInfoTempIcon);
					} else {
						mTVTomorrowInfoTemp.setVisibility(View.GONE);
						mIVTomorrowInfoTempIcon.setVisibility(View.GONE);
					}
				} else {
					if (isShowWtIconDaytime(weatherInfo)) {
						mTVTomorrowInfoTemp.setVisibility(View.VISIBLE);
						mIVTomorrowInfoTempIcon.setVisibility(View.VISIBLE);
						mTVTomorrowInfoTemp.setText(tempeDaytime);
						updateTempIconRes(this, tempeDaytime, mIVTomorrowInfoTempIcon);
					} else {
						mTVTomorrowInfoTemp.setVisibility(View.GONE);
						mIVTomorrowInfoTempIcon.setVisibility(View.GONE);
					}
				}
				String setChangeTempInfo = "";
				String showDaytimeChangedText = "";
				int dayTimeTemperature = Utils.parseAbsIntTemperature(tempDaytimeChanged);
				OnsiteLog.d(TAG, "updateTomorrowWtData dayTimeTemperature = " + dayTimeTemperature);
				if (dayTimeTemperature != 0) {
					showDaytimeChangedText = new StringBuilder().append(getString(R.string.daytime))
							.append(Utils.getTempUpDownSignal(mContext, tempDaytimeChanged))
							.append(dayTimeTemperature).toString();
				}
				int nightTemperature = Utils.parseAbsIntTemperature(tempNightChanged);
				OnsiteLog.d(TAG, "updateTomorrowWtData nightTemperature = " + nightTemperature);
				String showNightChangedText = "";
				if (nightTemperature != 0) {
					showNightChangedText = new StringBuilder().append(getString(R.string.night))
							.append(Utils.getTempUpDownSignal(mContext, tempNightChanged)).append(nightTemperature).toString();
				}
				// The joining space is kept even when one side is empty. For example, a night-only
				// change of 2 gives a leading space before the night text.
				setChangeTempInfo = new StringBuilder().append(showDaytimeChangedText).append(" ")
						.append(showNightChangedText).toString();
				OnsiteLog.d(TAG, "updateTomorrowWtData setChangeTempInfo = " + setChangeTempInfo);
				mTVTomorrowInfoTempChange.setText(setChangeTempInfo);
			}
		}
	}

	/**
	 * Same as updatedTomorrowDataClicked, applied to the day-after-tomorrow views.
	 */
	private void updatedAfterTomorDataClicked(WeatherInfo weatherInfo) {
		if (weatherInfo != null) {
			mTVAfterTomorrowInfoTemp.setVisibility(View.VISIBLE);
			mIVAfterTomorrowInfoTempIcon.setVisibility(View.VISIBLE);
			mTVAfterTomorrowInfoTempChange.setVisibility(View.VISIBLE);
			mTVAfterTomorrowInfoNoChanged.setVisibility(View.GONE);

			if (Utils.isNight()) {
				OnsiteLog.d(TAG, "updatedAfterTomorDataClicked night ");
				String temperature = weatherInfo.getFbNight();
				mTVAfterTomorrowInfoTempChange.setText(
						new StringBuilder().append(weatherInfo.getFfNightWind()).append(" ").append(weatherInfo.getFhNightWindlevel()).toString());
				OnsiteLog.d(TAG, "updatedAfterTomorDataClicked temperature =  " + temperature);
				updateTempIconRes(this, temperature, mIVAfterTomorrowInfoTempIcon);
			} else {
				OnsiteLog.d(TAG, "updatedAfterTomorDataClicked daytime ");
				String tempareture = weatherInfo.getFaDaytime();
				OnsiteLog.d(TAG, "updatedAfterTomorDataClicked temperature =  " + tempareture);
				mTVAfterTomorrowInfoTempChange.setText(new StringBuilder().append(weatherInfo.getFeDaytimeWind()).append(" ")
						.append(weatherInfo.getFgDaytimeWindLevel()).toString());
				updateTempIconRes(this, tempareture, mIVAfterTomorrowInfoTempIcon);
			}
			mTVAfterTomorrowInfoTemp.setText(new StringBuilder().append(weatherInfo.getFdNightTemp()).append(" ~ ")
					.append(weatherInfo.getFcDaytimeTemp()).append(getString(R.string.degrees)).toString());
		}

	}

	/**
	 * Same rules as updateTomorrowWtData, applied to the day-after-tomorrow views.
	 */
	private void updateAfterTomorrowWtData(WeatherInfo weatherInfo) {
		OnsiteLog.d(TAG, "updateAfterTomorrowWtData start ====");
		if (weatherInfo != null) {
			OnsiteLog.d(TAG, "updateAfterTomorrowWtData doing ====");
			String tempeNight = weatherInfo.getBb3NightWt();
			String tempeDaytime = weatherInfo.getBb1DaytimeWt();
			String tempDaytimeChanged = weatherInfo.getBa1DaytimeChange();
			String tempNightChanged = weatherInfo.getBa3NightChange();

			if (!isWeatherChanged(weatherInfo)) {
				OnsiteLog.d(TAG, "updateTomorrowWtData no changed ");
				mTVAfterTomorrowInfoTempChange.setVisibility(View.GONE);
				mTVAfterTomorrowInfoNoChanged.setVisibility(View.VISIBLE);
				mTVAfterTomorrowInfoTemp.setVisibility(View.GONE);
				mIVAfterTomorrowInfoTempIcon.setVisibility(View.GONE);
			} else {
				OnsiteLog.d(TAG, "updateTomorrowWtData display changed weather info  ");
				mTVAfterTomorrowInfoTempChange.setVisibility(View.VISIBLE);
				mTVAfterTomorrowInfoNoChanged.setVisibility(View.GONE);
				if (Utils.isNight()) {
					if (isShowWtIconNight(weatherInfo)) {
						mTVAfterTomorrowInfoTemp.setVisibility(View.VISIBLE);
						mIVAfterTomorrowInfoTempIcon.setVisibility(View.VISIBLE);
						mTVAfterTomorrowInfoTemp.setText(tempeNight);
						updateTempIconRes(this, tempeNight, mIVAfterTomorrowInfoTempIcon);
					} else {
						mTVAfterTomorrowInfoTemp.setVisibility(View.GONE);
						mIVAfterTomorrowInfoTempIcon.setVisibility(View.GONE);
					}
				} else {
					if (isShowWtIconDaytime(weatherInfo)) {
						mTVAfterTomorrowInfoTemp.setVisibility(View.VISIBLE);
						mIVAfterTomorrowInfoTempIcon.setVisibility(View.VISIBLE);
						mTVAfterTomorrowInfoTemp.setText(tempeDaytime);
						updateTempIconRes(this, tempeDaytime, mIVAfterTomorrowInfoTempIcon);
					} else {
						mTVAfterTomorrowInfoTemp.setVisibility(View.GONE);
						mIVAfterTomorrowInfoTempIcon.setVisibility(View.GONE);
					}
				}
				String setChangeTempInfo = "";
				String showDaytimeChangedText = "";
				int dayTimeTemperature = Utils.parseAbsIntTemperature(tempDaytimeChanged);
				if (dayTimeTemperature != 0) {
					showDaytimeChangedText = new StringBuilder().append(getString(R.string.daytime))
							.append(Utils.getTempUpDownSignal(mContext, tempDaytimeChanged))
							.append(dayTimeTemperature).toString();
				}
				int nightTemperature = Utils.parseAbsIntTemperature(tempNightChanged);
				String showNightChangedText = "";
				if (nightTemperature != 0) {
					showNightChangedText = new StringBuilder().append(getString(R.string.night))
							.append(Utils.getTempUpDownSignal(mContext, tempNightChanged)).append(nightTemperature).toString();
				}
				setChangeTempInfo = new StringBuilder().append(showDaytimeChangedText).append(" ")
						.append(showNightChangedText).toString();
				OnsiteLog.d(TAG, "updateAfterTomorrowWtData setChangeTempInfo = " + setChangeTempInfo);
				mTVAfterTomorrowInfoTempChange.setText(setChangeTempInfo);
			}
		}
	}

	/**
	 * Fills the comparison circle for one day. It sets the title and day icon, the weather text
	 * and icon for the current half of day, all three tip texts, and the colored change text. When
	 * both the change area and the meteor icon end up hidden, the whole circle is hidden.
	 */
	private void updateCircleData(WeatherInfo weatherInfo, int compWhatDay) {
		mCurShowCircleDayData = compWhatDay;
		String strTitle = "";
		int dayIconRes = R.drawable.today;
		if (weatherInfo != null) {
			switch (compWhatDay) {
			case TODAY:
				strTitle = new StringBuilder().append(getString(R.string.today)).append(getString(R.string.h_compare_yesterday_msg)).toString();
				break;
			case TOMORROW:
				strTitle = new StringBuilder().append(getString(R.string.tomorrow)).append(getString(R.string.h_compare_today_msg)).toString();
				dayIconRes = R.drawable.tomorrow;
				break;
			case AFTERTOMORROW:
				strTitle = new StringBuilder().append(getString(R.string.aftertomorrow)).append(getString(R.string.h_compare_today_msg))
						.toString();
				dayIconRes = R.drawable.aftertomorrow;
				break;
			default:
				break;
			}

			mTVCompareWtTitle.setText(strTitle);
			mIVCompareWtDayIcon.setImageResource(dayIconRes);
			String weatherNight = weatherInfo.getBb3NightWt();
			String weatherDaytime = weatherInfo.getBb1DaytimeWt();
			String tempDaytimeChanged = weatherInfo.getBa1DaytimeChange();
			String tempNightChanged = weatherInfo.getBa3NightChange();
			OnsiteLog.d(TAG, "updateCircleCompareData weatherNight =" + weatherNight + ",weatherDaytime =" + weatherDaytime);
			String tipsMeteor = "";
			if (Utils.isNight()) {
				mTVCompareIconWtInfo.setText(weatherNight);
				tipsMeteor = weatherInfo.getBb4NightWtTips();
				weatherInfo.getBa6NightTempTips();
				if (isShowWtIconNight(weatherInfo)) {
					mTVCompareIconWtInfo.setVisibility(View.VISIBLE);
					mIvMeteorWtIcon.setVisibility(View.VISIBLE);
					updateTempIconRes(this, weatherNight, mIvMeteorWtIcon);
				} else {
					mTVCompareIconWtInfo.setVisibility(View.GONE);
					mIvMeteorWtIcon.setVisibility(View.GONE);
				}
			} else {
				mTVCompareIconWtInfo.setText(weatherDaytime);
				tipsMeteor = weatherInfo.getBb2DaytimeWtTips();
				weatherInfo.getBa5DaytimeTempTips();
				if (isShowWtIconDaytime(weatherInfo)) {
					mTVCompareIconWtInfo.setVisibility(View.VISIBLE);
					mIvMeteorWtIcon.setVisibility(View.VISIBLE);
					updateTempIconRes(this, weatherDaytime, mIvMeteorWtIcon);
				} else {
					mTVCompareIconWtInfo.setVisibility(View.GONE);
					mIvMeteorWtIcon.setVisibility(View.GONE);
				}
			}

			// Tips are stored for both halves of the day, whatever the current time. The tap
			// position later decides which temperature tip is shown.
			mStrNightTempTips = Utils.replaceContent(weatherInfo.getBa6NightTempTips(), getString(R.string.text_comma));
			mStrDayTempTips = Utils.replaceContent(weatherInfo.getBa5DaytimeTempTips(), getString(R.string.text_comma));
			mStrMeteorTips = Utils.replaceContent(tipsMeteor, getString(R.string.text_comma));

			String weatherChangeInfo = WTResUtils.getTempUpDownColorSignal(this, tempNightChanged, tempDaytimeChanged,weatherInfo.getBa4NightLevelSignal(),weatherInfo.getBa2DaytimeLevelSignal());
			OnsiteLog.d(TAG, "updateCircleCompareData weatherChangeInfo =" + weatherChangeInfo);
			// The change string comes back as HTML from WTResUtils; an empty or null result hides
			// the temperature area.
			if (weatherChangeInfo != null && !"".equals(weatherChangeInfo)) {
				mVgTemperChangeContainer.setVisibility(View.VISIBLE);
				showCircleWtUIInfo(weatherChangeInfo);
			} else {
				mVgTemperChangeContainer.setVisibility(View.GONE);
			}

			if (mVgTemperChangeContainer.getVisibility() == View.GONE && mIvMeteorWtIcon.getVisibility() == View.GONE) {
				OnsiteLog.d(TAG,"updateCircleCompareData temperature and meteor is gone");
				hideCircleUI();
			}
		}
		// The bubble is closed on every call, even for null info, so a tip from the previously
		// shown day never stays on screen.
		mVgCenterTipsUI.setVisibility(View.GONE);
	}

	/**
	 * Splits a change string at "-", takes the part after the day label from the left side and the
	 * part after the night label from the right side, and joins them with a space. For example,
	 * with labels X and Y, "Xa-Yb" gives "a b". Each label must be followed by text, because index
	 * 1 of its split is read.
	 */
	private static String showNotifyWtChangeInfo(Context ctx,String weatherChangeInfo) {
		String rsInfo = weatherChangeInfo;
		if (weatherChangeInfo.contains(ctx.getString(R.string.daytime_simple))) {
			String dayShowData = weatherChangeInfo;
			if(weatherChangeInfo.contains("-")) {
				String[] wtInfo = weatherChangeInfo.split("-");
				OnsiteLog.d(TAG, "showNotifyWtChangeInfo  size ="+wtInfo.length);
				dayShowData = wtInfo[0];
			}
			if (dayShowData != null) {
				String[] dayShowInfo = dayShowData.split(ctx.getString(R.string.daytime_simple));
				if (dayShowInfo != null) {
					dayShowData = dayShowInfo[1];
					OnsiteLog.d(TAG,"showNotifyWtChangeInfo dayShowData ="+dayShowData);
				}
			}
			rsInfo = dayShowData;
		}
		if (weatherChangeInfo.contains(ctx.getString(R.string.night_simple))) {
			String nightShowData = weatherChangeInfo;
			if(weatherChangeInfo.contains("-")) {
				String[] wtInfo = weatherChangeInfo.split("-");
				nightShowData = wtInfo[1];
			}
			if (nightShowData != null) {
				String[] nightShowInfo = nightShowData.split(ctx.getString(R.string.night_simple));
				if (nightShowInfo != null) {
					nightShowData = nightShowInfo[1];
					OnsiteLog.d(TAG,"showNotifyWtChangeInfo nightShowData ="+nightShowData);
				}
			}
			rsInfo = rsInfo+" "+nightShowData;
		}
		OnsiteLog.d(TAG,"showNotifyWtChangeInfo return ="+rsInfo);
		return rsInfo;
	}
	
	/**
	 * Starts in single-line mode with the day icon. When both labels are present, it switches to
	 * separate day and night rows and hides the icon. Each part is stripped of its label and
	 * placed in the single line when the other row is hidden, or in its own row otherwise.
	 */
	private void showCircleWtUIInfo(String weatherChangeInfo) {
		mTVCompareWtInfo.setVisibility(View.VISIBLE);
		mTVCompareWtInfo.setText(Html.fromHtml(weatherChangeInfo));
		mVgDayInfoContainer.setVisibility(View.GONE);
		mVgNightInfoContainer.setVisibility(View.GONE);
		mIVCompareWtDayIcon.setVisibility(View.VISIBLE);

		if (weatherChangeInfo.contains(getString(R.string.daytime_simple))
				&& weatherChangeInfo.contains(getString(R.string.night_simple))) {
			mVgDayInfoContainer.setVisibility(View.VISIBLE);
			mVgNightInfoContainer.setVisibility(View.VISIBLE);
			mIVCompareWtDayIcon.setVisibility(View.GONE);
		}

		if (weatherChangeInfo.contains(getString(R.string.daytime_simple))) {
			mTVCompareWtInfo.setVisibility(View.GONE);
			String dayShowData = weatherChangeInfo;
			if(weatherChangeInfo.contains("-")) {
				String[] wtInfo = weatherChangeInfo.split("-");
				OnsiteLog.d(TAG, "updateCircleCompareData wtInfo size ="+wtInfo.length);
				dayShowData = wtInfo[0];
			}
			if (dayShowData != null) {
				String[] dayShowInfo = dayShowData.split(getString(R.string.daytime_simple));
				if (dayShowInfo != null) {
					dayShowData = dayShowInfo[1];
					OnsiteLog.d(TAG,"updateCircleCompareData dayShowData ="+dayShowData);
				}
			}
			if (mVgNightInfoContainer.getVisibility() == View.GONE) {
				mTVCompareWtInfo.setVisibility(View.VISIBLE);
				mTVCompareWtInfo.setText(Html.fromHtml(dayShowData));
			} else {
				mTVCompareWtInfoDay.setText(Html.fromHtml(dayShowData));
			}
		}

		if (weatherChangeInfo.contains(getString(R.string.night_simple))) {
			mTVCompareWtInfo.setVisibility(View.GONE);
			String nightShowData = weatherChangeInfo;
			if(weatherChangeInfo.contains("-")) {
				String[] wtInfo = weatherChangeInfo.split("-");
				nightShowData = wtInfo[1];
			}
			if (nightShowData != null) {
				String[] nightShowInfo = nightShowData.split(getString(R.string.night_simple));
				if (nightShowInfo != null) {
					nightShowData = nightShowInfo[1];
					OnsiteLog.d(TAG,"updateCircleCompareData nightShowData ="+nightShowData);
				}
			}
			OnsiteLog.d(TAG,"updateCircleCompareData nightShowData ="+nightShowData);
			OnsiteLog.d(TAG,"updateCircleCompareData mTVCompareWtInfoNight getVisibility = "+mTVCompareWtInfoNight.getVisibility());
			OnsiteLog.d(TAG,"updateCircleCompareData mVgNightInfoContainer getVisibility = "+mVgNightInfoContainer.getVisibility());
			if (mVgNightInfoContainer.getVisibility() == View.GONE) {
				mTVCompareWtInfo.setVisibility(View.VISIBLE);
				mTVCompareWtInfo.setText(Html.fromHtml(nightShowData));
			} else {
				mTVCompareWtInfoNight.setText(Html.fromHtml(nightShowData));
			}
		}
	}

	/**
	 * A non-empty daytime weather tip decides whether the weather text and icon are shown by day;
	 * the night version below does the same by night.
	 */
	private static boolean isShowWtIconDaytime(WeatherInfo weatherInfo) {
		return weatherInfo.getBb2DaytimeWtTips() != null && !"".equals(weatherInfo.getBb2DaytimeWtTips());
	}

	private static boolean isShowWtIconNight(WeatherInfo weatherInfo) {
		return weatherInfo.getBb4NightWtTips() != null && !"".equals(weatherInfo.getBb4NightWtTips());
	}

	private void hideCircleUI() {
		mVGCircleRootUI.setVisibility(View.GONE);
		mVgCenterTipsUI.setVisibility(View.GONE);
	}

	/**
	 * Returns the title followed by the change text with each "-" turned into ",", then the
	 * weather text for the current half of day, ending in ";". The weather text gets a leading
	 * comma when change text precedes it. With nothing to report, the result is "" and has no
	 * title.
	 */
	private String shareWeatherChangeInfo(WeatherInfo weatherInfo, int compWhatDay) {
		String strTitle = "";
		StringBuffer sb = new StringBuffer();
		String strData = "";
		if (weatherInfo != null) {
			switch (compWhatDay) {
			case TODAY:
				strTitle = new StringBuilder().append(getString(R.string.today)).append(getString(R.string.h_compare_yesterday_msg)).toString();
				break;
			case TOMORROW:
				strTitle = new StringBuilder().append(getString(R.string.tomorrow)).append(getString(R.string.h_compare_today_msg)).toString();
				break;
			case AFTERTOMORROW:
				strTitle = new StringBuilder().append(getString(R.string.aftertomorrow)).append(getString(R.string.h_compare_today_msg)).toString();
				break;
			default:
				break;
			}
			String weatherNight = weatherInfo.getBb3NightWt();
			String weatherDaytime = weatherInfo.getBb1DaytimeWt();
			String tempDaytimeChanged = weatherInfo.getBa1DaytimeChange();
			String tempNightChanged = weatherInfo.getBa3NightChange();

			String weatherChangeInfo = WTResUtils.getTempUpDownColorSignal(this, tempNightChanged, tempDaytimeChanged,weatherInfo.getBa4NightLevelSignal(),weatherInfo.getBa2DaytimeLevelSignal());
			OnsiteLog.d(TAG, "shareWeatherChangeInfo weatherChangeInfo = " + weatherChangeInfo);
			if (weatherChangeInfo != null && !"".equals(weatherChangeInfo)) {
				OnsiteLog.d(TAG, "shareWeatherChangeInfo before replace weatherChangeInfo = " + weatherChangeInfo);
				if (weatherChangeInfo.contains("-")) {
					OnsiteLog.d(TAG, "shareWeatherChangeInfo contains - ");
					weatherChangeInfo = weatherChangeInfo.replaceAll("-", ",");
				}
				OnsiteLog.d(TAG, "shareWeatherChangeInfo after replace weatherChangeInfo = " + weatherChangeInfo);
				// Appending the Spanned from Html.fromHtml copies only its characters, so the
				// shared text carries no HTML tags or colors.
				sb.append(Html.fromHtml(weatherChangeInfo));				
			}
			String badWtData = "";
			if (Utils.isNight()) {
				if (isShowWtIconNight(weatherInfo)) {
					if (weatherChangeInfo != null && !"".equals(weatherChangeInfo)) {
						badWtData = "," + weatherNight + ";";	
					} else {
						badWtData = weatherNight + ";";
					}
				}
			} else {
				if (isShowWtIconDaytime(weatherInfo)) {
					if (weatherChangeInfo != null && !"".equals(weatherChangeInfo)) {
						badWtData = "," + weatherDaytime + ";";	
					} else {
						badWtData = weatherDaytime + ";";
					}
				}
			}
			sb.append(badWtData);
			
			strData = sb.toString();
			if (strData != null && !"".equals(strData)) {
				strData = new StringBuilder().append(strTitle).append(strData).toString();
			}
		}
		OnsiteLog.d(TAG, "getShareWeatherChangeInfo day = " + compWhatDay + " ,shareInfo = " + strData);
		return strData;
	}

	/**
	 * Returns true when any of the two warning signals or two weather tips is non-empty. Null info
	 * returns false, which callers rely on to hide the circle or show the no-change label.
	 */
	public static boolean isWeatherChanged(WeatherInfo weatherInfo) {
		boolean result = false;
		if (weatherInfo == null) {
			OnsiteLog.d(TAG, "isWeatherChanged null false ");
		} else {
			String dayTemp = weatherInfo.getBa2DaytimeLevelSignal();
			String nightTemp = weatherInfo.getBa4NightLevelSignal();
			String dayMeteor = weatherInfo.getBb2DaytimeWtTips();
			String nightMeteor = weatherInfo.getBb4NightWtTips();
			OnsiteLog.d(TAG, "isWeatherChanged dayTemp = " + dayTemp);
			OnsiteLog.d(TAG, "isWeatherChanged nightTemp = " + nightTemp);
			OnsiteLog.d(TAG, "isWeatherChanged dayMeteor = " + dayMeteor);
			OnsiteLog.d(TAG, "isWeatherChanged nightMeteor = " + nightMeteor);

			if ((dayTemp != null && !"".equals(dayTemp)) || (nightTemp != null && !"".equals(nightTemp))
					|| (dayMeteor != null && !"".equals(dayMeteor)) || (nightMeteor != null && !"".equals(nightMeteor))) {
				OnsiteLog.d(TAG, "isWeatherChanged return true ");
				result = true;
			} else {
				OnsiteLog.d(TAG, "isWeatherChanged return false ");
			}
		}
		return result;
	}

	/**
	 * Picks an icon by substring match on the weather text. The first resource string found wins,
	 * so a name that contains another name must be tested before it. No match, or null text,
	 * leaves the current image unchanged.
	 */
	private static void updateTempIconRes(Context context, String temperature, ImageView iconUI) {
		OnsiteLog.d(TAG, "updateTempIconRes temperature = " + temperature);
		if (iconUI != null && temperature != null) {
			OnsiteLog.d(TAG, "updateTempIconRes set icon  ");
			if (temperature.contains(context.getString(R.string.wt_sunny))) {
				iconUI.setImageResource(R.drawable.sunny);
			} else if (temperature.contains(context.getString(R.string.wt_xiarain))) {
				iconUI.setImageResource(R.drawable.rain);
			} else if (temperature.contains(context.getString(R.string.wt_xiasnow))) {
				iconUI.setImageResource(R.drawable.snow);
			} else if (temperature.contains(context.getString(R.string.wt_overcaseday))) {
				iconUI.setImageResource(R.drawable.cloudy);
			} else if (temperature.contains(context.getString(R.string.wt_snowrain))) {
				iconUI.setImageResource(R.drawable.snowrain);
			} else if (temperature.contains(context.getString(R.string.wt_froghaze))) {
				iconUI.setImageResource(R.drawable.haze);
			} else if (temperature.contains(context.getString(R.string.wt_midtobig_rain))) {
				iconUI.setImageResource(R.drawable.wt_midtobig_rain);
			} else if (temperature.contains(context.getString(R.string.wt_midtobig_snow))) {
				iconUI.setImageResource(R.drawable.wt_midtobig_snow);
			} else if (temperature.contains(context.getString(R.string.wt_mid_rain))) {
				iconUI.setImageResource(R.drawable.wt_mid_rain);
			} else if (temperature.contains(context.getString(R.string.wt_mid_snow))) {
				iconUI.setImageResource(R.drawable.wt_mid_snow);
			} else if (temperature.contains(context.getString(R.string.wt_cold_rain))) {
				iconUI.setImageResource(R.drawable.wt_cold_rain);
			} else if (temperature.contains(context.getString(R.string.wt_cloudy))) {
				iconUI.setImageResource(R.drawable.wt_cloudy);
			} else if (temperature.contains(context.getString(R.string.wt_bigto_rainstorm))) {
				iconUI.setImageResource(R.drawable.wt_bigto_rainstorm);
			} else if (temperature.contains(context.getString(R.string.wt_bigto_snowstorm))) {
				iconUI.setImageResource(R.drawable.wt_bigto_snowstorm);
			} else if (temperature.contains(context.getString(R.string.wt_big_rainstorm))) {
				iconUI.setImageResource(R.drawable.wt_big_rainstorm);
			} else if (temperature.contains(context.getString(R.string.wt_big_rianstorm_to_strong_rainstorm))) {
				iconUI.setImageResource(R.drawable.wt_big_rianstorm_to_strong_rainstorm);
			} else if (temperature.contains(context.getString(R.string.wt_big_rain))) {
				iconUI.setImageResource(R.drawable.wt_big_rain);
			} else if (temperature.contains(context.getString(R.string.wt_big_snow))) {
				iconUI.setImageResource(R.drawable.wt_big_snow);
			} else if (temperature.contains(context.getString(R.string.wt_smalltomid_rain))) {
				iconUI.setImageResource(R.drawable.wt_smalltomid_rain);
			} else if (temperature.contains(context.getString(R.string.wt_smalltomid_snow))) {
				iconUI.setImageResource(R.drawable.wt_smalltomid_snow);
			} else if (temperature.contains(context.getString(R.string.wt_small_rain))) {
				iconUI.setImageResource(R.drawable.wt_small_rain);
			} else if (temperature.contains(context.getString(R.string.wt_small_snow))) {
				iconUI.setImageResource(R.drawable.wt_small_snow);
			} else if (temperature.contains(context.getString(R.string.wt_strong_duststorm))) {
				iconUI.setImageResource(R.drawable.wt_strong_duststorm);
			} else if (temperature.contains(context.getString(R.string.wt_blowingdust))) {
				iconUI.setImageResource(R.drawable.wt_blowingdust);
			} else if (temperature.contains(context.getString(R.string.wt_sunny))) {
				iconUI.setImageResource(R.drawable.wt_sunny);
			} else if (temperature.contains(context.getString(R.string.wt_rainstorm))) {
				iconUI.setImageResource(R.drawable.wt_rainstorm);
			} else if (temperature.contains(context.getString(R.string.wt_rainstorm_tobigraingstorm))) {
				iconUI.setImageResource(R.drawable.wt_rainstorm_tobigraingstorm);
			} else if (temperature.contains(context.getString(R.string.wt_snowstorm))) {
				iconUI.setImageResource(R.drawable.wt_snowstorm);
			} else if (temperature.contains(context.getString(R.string.wt_duststorm))) {
				iconUI.setImageResource(R.drawable.wt_duststorm);
			} else if (temperature.contains(context.getString(R.string.wt_dust))) {
				iconUI.setImageResource(R.drawable.wt_dust);
			} else if (temperature.contains(context.getString(R.string.wt_torrentioal_rain))) {
				iconUI.setImageResource(R.drawable.wt_torrentioal_rain);
			} else if (temperature.contains(context.getString(R.string.wt_overcast))) {
				iconUI.setImageResource(R.drawable.wt_overcast);
			} else if (temperature.contains(context.getString(R.string.wt_shower))) {
				iconUI.setImageResource(R.drawable.wt_shower);
			} else if (temperature.contains(context.getString(R.string.wt_showerysnow))) {
				iconUI.setImageResource(R.drawable.wt_showerysnow);
			} else if (temperature.contains(context.getString(R.string.wt_rain_snow))) {
				iconUI.setImageResource(R.drawable.wt_rain_snow);
			} else if (temperature.contains(context.getString(R.string.wt_thundershower))) {
				iconUI.setImageResource(R.drawable.wt_thundershower);
			} else if (temperature.contains(context.getString(R.string.wt_thunderstorm_hail))) {
				iconUI.setImageResource(R.drawable.wt_thunderstorm_hail);
			} else if (temperature.contains(context.getString(R.string.wt_fog))) {
				iconUI.setImageResource(R.drawable.wt_fog);
			} else if (temperature.contains(context.getString(R.string.wt_haze))) {
				iconUI.setImageResource(R.drawable.wt_haze);
			}
		}
	}

	/**
	 * On return to this activity, the background is reapplied for the current half of day and the
	 * city row is collapsed.
	 */
	@Override
	protected void onRestart() {
		OnsiteLog.d(TAG, "onRestart");
		super.onRestart();
		if (mWeatherQueryManage != null) {
			WeatherInfo weatherInfo = mWeatherQueryManage.getTodayWeatherInfo();
			if (weatherInfo != null) {
				String temperature = weatherInfo.getFaDaytime();
				if (Utils.isNight()) {
					temperature = weatherInfo.getFbNight();
				}
				updateWtBackgroundImg(temperature);
			}
		}
		closeCitylistItems(mBtnCitylistSwitch);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Checked before super.onResume, so a pending upload starts on every return while online.
		checkSaveLastUserBData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast in onCreate.
		unRegisterBroadcast();
		super.onDestroy();
	}

	/**
	 * Cleanup runs after super.finish(). The launch and service messages are removed so none fires
	 * after leaving, and HANDLER_START_SERVICE does not start the service if the user leaves within
	 * 10 s. Added cities are saved before the shared list is cleared and set to null.
	 */
	@Override
	public void finish() {
		super.finish();
		if (mHandler != null) {
			mHandler.removeMessages(Constants.HANDLER_CLOSE_GUIDE_PAGE);
			mHandler.removeMessages(Constants.HANDLER_CLOSE_WELCOME_PAGE);
			mHandler.removeMessages(Constants.HANDLER_CLOSE_WELCOME_NEXT_PAGE);
			mHandler.removeMessages(Constants.HANDLER_START_SERVICE);
		}
		// The city index is released here and reloaded by the next start's query threads.
		CitySearchActivity.sCityIdData = null;
		if (mWeatherQueryManage != null) {
			mWeatherQueryManage.saveAddedCityDataToLocal();
		}
		if (WeatherQueryManage.sCityWeatherList != null) {
			WeatherQueryManage.sCityWeatherList.clear();
			WeatherQueryManage.sCityWeatherList = null;
		}
		submitUserBehaviorToServer();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on at key release, and the event still goes on to the default dispatch
		// afterward.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Persists the default ID and sets the isDefault flag on every list entry by exact ID
	 * comparison, so at most one entry holds the exact matching ID string.
	 */
	private void saveCurSetCityDefault(String cityID) {
		OnsiteLog.d(TAG, "saveCurSetCityDefault cityID =  " + cityID);
		SharedPreferences sp = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_WEATHER_INFO);
		if (sp != null) {
			SharePreferManage.saveStringV(sp, SharePreferManage.KEY_SAVE_DEFAULT_CITY, cityID);
		}
		if (WeatherQueryManage.sCityWeatherList != null) {
			for (int i = 0; i < WeatherQueryManage.sCityWeatherList.size(); i++) {
				WeatherInfo weatherInfo = WeatherQueryManage.sCityWeatherList.get(i);
				weatherInfo.setDefault(weatherInfo.getCityID().equals(cityID));
			}
		}
	}

	/**
	 * Tells city-list listeners to refresh. This activity's own receiver does not handle this
	 * type, so the broadcast does not cause a re-query here.
	 */
	public void notifyUpdateCitylistItems() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", Constants.INTENT_TYPE_CITYLIST_REFRESH);
		bundle.putString("message", "notify citylist refresh ");
		Intent intent = new Intent(Constants.INTENT_BROADCAST_CITYLIST);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Both actions share one receiver; it is unregistered in onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter infilter = new IntentFilter();
		infilter.addAction(Constants.INTENT_BROADCAST_CITYLIST);
		infilter.addAction(Constants.INTENT_BROADCAST_PERIOD_UPDATE_WEATHER);
		registerReceiver(mBroadcastReceiver, infilter);
	}

	private void unRegisterBroadcast() {
		unregisterReceiver(mBroadcastReceiver); // 解绑定
	}

	/**
	 * A customized background drawable wins. Otherwise the built-in image for the weather text is
	 * used.
	 */
	@SuppressLint("NewApi") private void updateWtBackgroundImg(String temperature) {
		Drawable bgDrawable = WTResUtils.getWtCustomizeBgImg(this, temperature);
		if (bgDrawable != null) {
			if (mVGHomePage != null) {
				mVGHomePage.setBackgroundDrawable(bgDrawable);
			}
		} else {
			if (mVGHomePage != null) {
				int bgImageID = WTResUtils.getWtDefaultBgImgs(this, temperature);
				mVGHomePage.setBackgroundResource(bgImageID);
			}
		}
	}

	/**
	 * Online start path. When the shared list is null, nothing is loaded. Otherwise the list is
	 * cleared and up to ADD_CITY_LIMITED_NUM saved IDs are read, keyed KEY_SAVE_ADD_CITYLIST plus
	 * the index, for example KEY_SAVE_ADD_CITYLIST + "2"; empty slots stay null.
	 */
	public void getAddedCityDataFromLocal(final String defaultCityID) {
		OnsiteLog.d(TAG, "getAddedCityDataFromLocal begin");
		if (WeatherQueryManage.sCityWeatherList != null) {
			WeatherQueryManage.sCityWeatherList.clear();
			final String[] cityIDs = new String[CitylistActivity.ADD_CITY_LIMITED_NUM];
			SharedPreferences preference = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_ADD_CITYLIST_INFO);
			String cityID = "";
			for (int i = 0; i < CitylistActivity.ADD_CITY_LIMITED_NUM; i++) {
				cityID = SharePreferManage.getStringV(preference, SharePreferManage.KEY_SAVE_ADD_CITYLIST + i);
				OnsiteLog.d(TAG, "getAddedCityDataFromLocal cityID" + cityID);
				if (cityID != null && !"".equals(cityID)) {
					cityIDs[i] = cityID;
				}
			}
			// On the worker thread each saved city is re-queried. The stored default uses the
			// default type and posts a redraw on success, and the others use the refresh type. The
			// 50 ms pause runs after every slot, empty slots included.
			new Thread(new Runnable() {
				@Override
				public void run() {
					OnsiteLog.d(TAG, "getAddedCityDataFromLocal being ====== ");
					int result = 1;
					boolean isExistDefId = false;
					String cityID = "";
					for (int n = 0; n < CitylistActivity.ADD_CITY_LIMITED_NUM; n++) {
						cityID = cityIDs[n];
						if (cityID != null && !"".equals(cityID)) {
							if (cityID.equals(defaultCityID)) {
								OnsiteLog.d(TAG, "getAddedCityDataFromLocal default cityID ");
								isExistDefId = true;
								result = mWeatherQueryManage.queryWeather(cityID, Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
								if (result == 1) {
									mDefaultCityId = cityID;
									Message msg = mHandler.obtainMessage();
									msg.what = Constants.HANDLER_UPDATE_WEATHER_INFO;
									mHandler.sendMessage(msg);
								}
							} else {
								result = mWeatherQueryManage.queryWeather(cityID, Constants.INTENT_TYPE_CITYLIST_REFRESH);
							}
							OnsiteLog.d(TAG, "getAddedCityDataFromLocal queryWeather cityID = " + cityID + ",result = " + result);
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					OnsiteLog.d(TAG, "getAddedCityDataFromLocal isExistDefId = " + isExistDefId);
					// When the stored default is not among the saved cities, the built-in default
					// is queried and takes its place on success.
					if (!isExistDefId) {
						result = mWeatherQueryManage.queryWeather(CITYID_DEFAULT, Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
						if (result == 1) {
							mDefaultCityId = CITYID_DEFAULT;
							Message msg = mHandler.obtainMessage();
							msg.what = Constants.HANDLER_UPDATE_WEATHER_INFO;
							mHandler.sendMessage(msg);
						}
					}
					
					// After every query, the list listeners are told and the row is collapsed on
					// the main thread so it reflects the refreshed list.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyUpdateCitylistItems();
							closeCitylistItems(mBtnCitylistSwitch);
						}
					});

					OnsiteLog.d(TAG, "start thread readCityIdFile ======");
					CitySearchActivity.sCityIdData = Utils.readCityIdFile(MainActivity.this, R.raw.city_id_simple);
					OnsiteLog.d(TAG, "getAddedCityDataFromLocal end ====== ");
				}
			}).start();
		}
		OnsiteLog.d(TAG, "getAddedCityDataFromLocal end");
	}

	/**
	 * Pins the home page to the screen width so margin changes move it sideways instead of
	 * resizing it. The settings panel is parked off screen at minus its own width; for example,
	 * width 600 gives leftMargin -600.
	 */
	private void fitLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVGHomePage.getLayoutParams();
		lp.width = dm.widthPixels;
		mVGHomePage.setLayoutParams(lp);
		OnsiteLog.d(TAG,
				"left lp.width = " + lp.width);

		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mSettings.getLayoutParams();
		lp1.leftMargin = -lp1.width;
		mSettings.setLayoutParams(lp1);
		OnsiteLog.d(TAG,
				"left l.margin = " + lp1.leftMargin);
	}

	/**
	 * Moves the home page and the settings panel by the same dx, positive to the right. The page's
	 * right margin shrinks by the same amount, so its width stays fixed.
	 */
	private void scrollLayout(int dx) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVGHomePage.getLayoutParams();
		lp.leftMargin += dx;
		lp.rightMargin -= dx;
		mVGHomePage.setLayoutParams(lp);

		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mSettings.getLayoutParams();
		lp1.leftMargin += dx;
		mSettings.setLayoutParams(lp1);
	}

	/**
	 * distanceX is positive for a leftward drag. A leftward total is capped at the current left
	 * margin, so the page can only return to 0. A rightward total is capped at the unopened width
	 * of the settings panel.
	 */
	private void doGestureDetectorScroll(float dx) {
		mIsScrolling = true;
		mScrollDx += dx;
		OnsiteLog.d(TAG, "mScroll = " + mScrollDx + ", distanceX = " + dx);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVGHomePage.getLayoutParams();
		FrameLayout.LayoutParams lpLeft = (FrameLayout.LayoutParams) mSettings.getLayoutParams();
		OnsiteLog.d(TAG,
				"lp.leftMargin = " + lp.leftMargin);

		int right = 0;
		if (mScrollDx > 0) {
			if (lp.leftMargin > 0) {
				right = lp.leftMargin;
			}
			if (mScrollDx >= right) {
				mScrollDx = right;
			}
		} else if (mScrollDx < 0) {
			// At rest or shifted right, a gesture that began with the page shifted left (flag -1)
			// is ignored.
			if (lp.leftMargin >= 0) {
				if (mScrollFlag < 0) {
					return;
				}
				right = lpLeft.width - Math.abs(lp.leftMargin);
			}
			if (mScrollDx <= -right) {
				mScrollDx = -right;
			}
		}
		OnsiteLog.d(TAG, "mScroll = " + mScrollDx);
		if (mScrollDx != 0) {
			// The clamped running total, not this event's distance alone, is applied on each call.
			// For example, with a 300 px panel at rest, a -50 total moves both views 50 px right.
			scrollLayout(-mScrollDx);
		}
	}

	/**
	 * Snaps after a drag. A left shift slides back by its size. A right shift beyond a third of
	 * the panel width slides the rest of the way open, and a smaller one slides back. For example,
	 * with width 300: 120 > 100 slides 180 open, and 80 slides 80 back.
	 */
	private void doTouchUpRelease() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVGHomePage.getLayoutParams();
		if (lp.leftMargin < 0) {
			new SlideActTask().execute(Math.abs(lp.leftMargin), SLIDE_SPEED);
		} else if (lp.leftMargin > 0) {
			if (Math.abs(lp.leftMargin) > (mSettings.getLayoutParams().width / MOVE_SENSITIVE_RATIO)) {
				new SlideActTask().execute(mSettings.getLayoutParams().width - Math.abs(lp.leftMargin), SLIDE_SPEED);
			} else {
				new SlideActTask().execute(Math.abs(lp.leftMargin), -SLIDE_SPEED);
			}
		}
	}

	/**
	 * Ignored until a launch page closes. The touched view is saved for onSingleTapUp, a release
	 * after scrolling snaps the layout, and the detector's result is returned, so onDown's true
	 * keeps the gesture coming to this view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mIsFinishWelcomePage) {
			OnsiteLog.d(TAG, "onTouch mIsFinishWelcomePage false");
			return false;
		}
		mCurTouchView = v;
		if (MotionEvent.ACTION_UP == event.getAction() && mIsScrolling) {
			doTouchUpRelease();
		}
		if (mGestureDetector != null) {
			return mGestureDetector.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Clears the scroll state for a new gesture and records where the page started: 1 shifted
	 * right, -1 shifted left, 0 at rest.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		mIsScrolling = false;
		mScrollDx = 0;
		mScrollFlag = 0;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVGHomePage.getLayoutParams();
		if (lp.leftMargin > 0) {
			mScrollFlag = 1;
		} else if (lp.leftMargin < 0) {
			mScrollFlag = -1;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * The detector's distances feed the manual slide; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		doGestureDetectorScroll(distanceX);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A tap on the settings icon opens the panel when the page is at rest and closes it otherwise.
	 * Taps on the home page are only logged.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mCurTouchView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVGHomePage.getLayoutParams();
			if (mCurTouchView == mIVSettings) {
				OnsiteLog.d(TAG, "onSingleTapUp mIVSettings tap UP leftMargin = " + lp.leftMargin);
				if (lp.leftMargin == 0) {
					openSettingsLayout();
				} else {
					closeSettingLayout();
				}
			} else if (mCurTouchView == mVGHomePage) {
				OnsiteLog.d(TAG, "onSingleTapUp current touch is mVGHomePage ");
			}
		}
		return true;
	}

	/**
	 * Slides the full panel width to the right, which assumes the panel starts fully closed.
	 */
	private void openSettingsLayout() {
		OnsiteLog.d(TAG, "openSettingsLayout");
		new SlideActTask().execute(mSettings.getLayoutParams().width, SLIDE_SPEED);
	}

	/**
	 * Slides the full panel width to the left, which assumes the panel starts fully open.
	 */
	private void closeSettingLayout() {
		OnsiteLog.d(TAG, "closeSettingLayout");
		new SlideActTask().execute(mSettings.getLayoutParams().width, -SLIDE_SPEED);
	}

	/**
	 * The pending intent reopens this activity when the notification is tapped.
	 */
	private void initNotificationService() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
	}

	/**
	 * Static so it can be called with any context. It builds a notification with sound, the custom
	 * view from notifyWeatherInfo and the tap intent. A null manager skips posting.
	 */
	public static void showNotificationMsg(Context ctx, NotificationManager notifyManager, PendingIntent pIntent,
			WeatherInfo weatherInfo, int notifyTime) {
		OnsiteLog.d(TAG, "showNotificationMsg notifyTime = " + notifyTime);
		Notification notify = new Notification();
		notify.icon = R.drawable.ic_launcher;
		notify.tickerText = ctx.getString(R.string.app_name);
		notify.defaults = Notification.DEFAULT_SOUND;
		RemoteViews contentView = notifyWeatherInfo(ctx, weatherInfo, notifyTime);
		notify.contentView = contentView;
		notify.contentIntent = pIntent;
		if (notifyManager != null) {
			OnsiteLog.d(TAG, "showNotificationMsg");
			notifyManager.notify(NOTIFICATION_ID_BASE, notify);
		}
		OnsiteLog.d(TAG, "showNotificationMsg end");
	}

	/**
	 * Returns null for null info. The weather text is set only when a tip exists for the current
	 * half of day. The warning color follows whether that half's signal contains the red, yellow
	 * or white resource word, and falls back to white.
	 */
	public static RemoteViews notifyWeatherInfo(Context ctx, WeatherInfo weatherInfo, int notifyTime) {
		OnsiteLog.d(TAG, "notifyWeatherInfo begin ");
		RemoteViews contentView = null;
		if (weatherInfo != null) {
			
			String weatherNight = weatherInfo.getBb3NightWt();
			String weatherDaytime = weatherInfo.getBb1DaytimeWt();
			String tempDaytimeChanged = weatherInfo.getBa1DaytimeChange();
			String tempNightChanged = weatherInfo.getBa3NightChange();
			
			contentView = new RemoteViews(ctx.getPackageName(),R.layout.notification_custom);
			contentView.setTextViewText(R.id.notify_cityname, weatherInfo.getCityNameCn());
			String wtWarningMsg = "";
			if (Utils.isNight()) {
				if (isShowWtIconNight(weatherInfo)) {
					contentView.setTextViewText(R.id.notify_wt_info, weatherNight);
				}
				wtWarningMsg = weatherInfo.getBa4NightLevelSignal();
			} else {
				if (isShowWtIconDaytime(weatherInfo)) {
					contentView.setTextViewText(R.id.notify_wt_info, weatherDaytime);
				}
				wtWarningMsg = weatherInfo.getBa2DaytimeLevelSignal();
			}
			if (wtWarningMsg.contains(ctx.getString(R.string.red))) {
				contentView.setTextColor(R.id.notify_wt_warning_msg,ctx.getResources().getColor(R.color.red));
			} else if (wtWarningMsg.contains(ctx.getString(R.string.yellow))) {
				contentView.setTextColor(R.id.notify_wt_warning_msg,ctx.getResources().getColor(R.color.yellow));
			} else if (wtWarningMsg.contains(ctx.getString(R.string.white))) {
				contentView.setTextColor(R.id.notify_wt_warning_msg,ctx.getResources().getColor(R.color.white));
			} else {
				contentView.setTextColor(R.id.notify_wt_warning_msg,ctx.getResources().getColor(R.color.white));
			}
			// The date line is the current day, a space, the hour, ":00" and the announcement
			// string; for example, hour 18 becomes "18:00".
			contentView.setTextViewText(R.id.notify_wt_date, new StringBuilder().append(Utils.getCurrentDay()).append(" ")
					.append(notifyTime).append(":00").append(ctx.getString(R.string.annocument)).toString());
			String weatherChangeInfo = WTResUtils.getTempUpDownColorSignal(ctx, tempNightChanged, tempDaytimeChanged,weatherInfo.getBa4NightLevelSignal(),weatherInfo.getBa2DaytimeLevelSignal());
			OnsiteLog.d(TAG, "notifyWeatherInfo weatherChangeInfo = " + weatherChangeInfo);
			if (weatherChangeInfo != null && !"".equals(weatherChangeInfo)) {
				contentView.setTextViewText(R.id.notify_wt_changed_info, Html.fromHtml(weatherChangeInfo));
			}
		}
		return contentView;
	}

	/**
	 * Uploads stored behavior data as a form-encoded POST on a new thread. Null JSON releases the
	 * guard at once. If encoding throws, params stays empty and no request is sent.
	 */
	private void submitUserBehaviorToServer() {
		OnsiteLog.d(TAG, "submitUserBehaviorToServer mIsDoingSumitData = " + mIsDoingSumitData);
		if (!mIsDoingSumitData) {
			mIsDoingSumitData = true;
			String userBehaviroJsonContent = Utils.createUserBehJsonArrayObj(this);
			if(userBehaviroJsonContent == null) {
				OnsiteLog.d(TAG, "submitUserBehaviorToServer jsonContent is null return");
				mIsDoingSumitData = false;
			} else {
				OnsiteLog.d(TAG, "submitUserBehaviorToServer userBehaviroJsonContent = " + userBehaviroJsonContent);
				String params = "";
				try {
					params = "Appid=" + URLEncoder.encode("YOUR_APP_ID", "UTF-8")
							+ "&AppType=1"
							+ "&ModularUseLog=" +URLEncoder.encode(userBehaviroJsonContent,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				OnsiteLog.d(TAG, "submitDataToServer entry params = " + params);
				if(!"".equals(params)) {
					final String reqParams = params;
					new Thread(new Runnable() {
						@Override
						public void run() {
							String mHttpRs =  Utils.httpPost(Constants.SERVER_URL_USER_BEHAVIOR, reqParams);
							OnsiteLog.d(TAG, "submitDataToServer result = "+mHttpRs);
							if(mHttpRs !=null && !"".equals(mHttpRs.trim())){
								boolean parseResult = Utils.parseServerJsonRs(mHttpRs);
								if(parseResult) {
									OnsiteLog.d(TAG, "submitDataToServer result success ");
								}else {
									OnsiteLog.d(TAG, "submitDataToServer result failed ");
								}
							}
							// The guard is released after the request whether it succeeded, failed
							// or returned nothing.
							mIsDoingSumitData = false;
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Slides the layout by a total distance (params[0]) in steps of params[1] pixels, signed for
	 * direction. Steps run back to back with no delay, and each one moves the layout in
	 * onProgressUpdate on the main thread.
	 */
	class SlideActTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// A wrong parameter count is only logged, and indexing continues.
			if (params.length != 2) {
				OnsiteLog.e(TAG, "SlideMenu doInBackground params error");
			}

			// The step count rounds up: 100 at speed 40 gives 2 with remainder 20, so 3 steps.
			int times = params[0] / Math.abs(params[1]);
			if (params[0] % Math.abs(params[1]) != 0) {
				times++;
			}

			for (int i = 0; i < times; i++) {
				publishProgress(params[0], params[1], i + 1);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values.length != 3) {
				OnsiteLog.e(TAG, "SlideMenu onProgressUpdate params error");
			}

			int dx;
			// Each step moves by the full speed while distance remains. The last step moves only
			// the remainder: at step 3, delta = 100 - 120 = -20, so dx = 40 - 20 = 20, for 40 + 40
			// + 20 = 100 in total.
			int distance = Math.abs(values[1]) * values[2];
			int delta = values[0] - distance;
			if (values[1] < 0) {
				if (delta > 0) {
					dx = values[1];
				} else {
					dx = -(Math.abs(values[1]) - Math.abs(delta));
				}
			} else {
				if (delta > 0) {
					dx = values[1];
				} else {
					dx = Math.abs(values[1]) - Math.abs(delta);
				}
			}
			scrollLayout(dx);
		}
	}
}
