/*
 * Lets the user replace each of eight weather backgrounds with a gallery image, or roll it back to
 * the built-in one. Two static maps keyed by weather ID are shared across the process: the
 * built-in drawables and the custom ones. Call initDefaultBgDataArrays and
 * initCustmizeBgDataArrays before opening this screen or using the getters. initUI renumbers the
 * buttons: each customize button gets its weather ID and each rollback button gets that ID plus
 * 100, so findViewById can map a click back to the container whose background changes. A pick goes
 * from the button to the gallery, then onActivityResult updates the screen, the map and a file;
 * rollback reverses this.
 */
package cn.elvato.weather.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.elvato.weather.R;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.SharePreferManage;
import cn.elvato.weather.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SetBackgroundActivity extends Activity {

	/**
	 * Added to a weather ID to form that weather's rollback button view ID, e.g. sunny 1000
	 * becomes 1100. The rollback IDs 1100–1107 stay clear of the weather IDs 1000–1007 only while
	 * this value is at least 8.
	 */
	public static final int ENUM_ID_ROLLBACK_BTN_BASE_NUM = 100; // 回退按钮基础值
																	

	/**
	 * Weather IDs serve as map keys, customize-button view IDs, preference keys and file names.
	 * Every loop runs from ENUM_SUNNY up to but excluding ENUM_END, so a new weather type needs a
	 * value below ENUM_END, and ENUM_END must move up.
	 */
	public static final int ENUM_SUNNY = 1000;
	public static final int ENUM_CLOUDY = 1001;
	public static final int ENUM_OVERCASE = 1002;
	public static final int ENUM_RAIN = 1003;
	public static final int ENUM_SNOW = 1004;
	public static final int ENUM_SNOWSTORM = 1005;
	public static final int ENUM_RAINSTORM = 1006;
	public static final int ENUM_HAZE = 1007;
	public static final int ENUM_END = 1008;

	/**
	 * Each custom image is stored here as a file named by its weather ID in decimal, e.g.
	 * BG_FILE_PATH + "1003" for rain.
	 */
	@SuppressWarnings("deprecation")
	public static final String BG_FILE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/biantian_bg/"; // 背景存储文件路径

	/**
	 * Static, so it is loaded once and read by other screens through getCustomizeBgImg. Rollback
	 * stores null for a key, and the getters and loops treat that the same as no custom image.
	 */
	private static Map<Integer, Drawable> sSetCustomizeBgMap = new HashMap<Integer, Drawable>(); // 保存自定义背景用于显示
	/**
	 * Filled only by initDefaultBgDataArrays; until then getDefaultBgRes returns null.
	 */
	private static Map<Integer, Drawable> sSetDefaultBgResMap = new HashMap<Integer, Drawable>(); // 设置默认背景

	private final static String TAG = SetBackgroundActivity.class
			.getSimpleName();
	/**
	 * Passed to startActivityForResult in getImageFromAlbum and matched in onActivityResult.
	 */
	private final static int REQUESTCODE_Get_IMAGE_FROM_ALBUM = 1;

	/**
	 * Blocks a second gallery launch while one is pending. It is set in the customize listener and
	 * cleared in onActivityResult whatever the result code.
	 */
	private boolean mIsDoingGetImgAblum = false;// 标识是否正在处理从相册获取的动作

	private Context mContext;// 上下文

	private ViewGroup mVgBgViewSunny; // 晴天显示背景
	private ViewGroup mVgBgViewCloudy;// 多云显示背景
	private ViewGroup mVgBgViewOvercast; // 阴天显示背景
	private ViewGroup mVgBgViewHaze;// 雾背景显示
	private ViewGroup mVgBgViewRain; // 雨天显示背景
	private ViewGroup mVgBgViewSnow; // 雪天显示背景
	private ViewGroup mVgBgViewSnowstorm; // 暴雪显示背景
	private ViewGroup mVgBgViewRainstrom; // 暴雨显示背景

	private ViewGroup mRootView;

	private Button mBtnSunnyCust; // 晴天背景定制按钮
	private Button mBtnSunnyRb; // 晴天背景回退按钮,
								// 定制后才显示

	private Button mBtnHazeCust;// 雾背景定制按钮
	private Button mBtnHazeRb;// 雾背景回退按钮,定制后才显示

	private Button mBtnCloudyCust; // 多云背景定制按钮
	private Button mBtnClundyRb; // 多云背景回退按钮,
									// 定制后才显示

	private Button mBtnOvercastCust; // 阴天背景定制按钮
	private Button mBtnOvercastRb; // 阴天背景回退按钮,
									// 定制后才显示

	private Button mBtnRainCust; // 雨天背景定制按钮
	private Button mBtnRainRb; // 雨天背景回退按钮,定制后才显示

	private Button mBtnSnowCust; // 雪天背景定制按钮
	private Button mBtnSnowRb; // 雪天背景回退按钮,定制后才显示

	private Button mBtnSnowstormCust;// 雪灾背景定制按钮
	private Button mBtnSnowstormRb;// 雪灾背景回退按钮,定制后才显示

	private Button mBtnRainstormCust;// 雨灾背景定制按钮
	private Button mBtnRainstormRb;// 雨灾背景回退按钮,定制后才显示

	private ImageView mIvBack; // 返回键

	private Bitmap mBmp; // 当前准备设置的背景图片
	/**
	 * Weather ID of the customize button last clicked, recorded before the picker opens.
	 * onActivityResult uses it to find the container to update.
	 */
	private int mCurSetID; // 当前设置的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied before setContentView so the window has no title.
		Utils.setNoTitle(this);
		mContext = this;
		setContentView(R.layout.settings_background);

		// Must run first: it gives the buttons the numeric IDs that the next two calls look up by
		// weather ID.
		initUI();
		initCurSetCustomizeBgImg();
		isVisibleRollbackBtn();
	}

	/**
	 * 判断各个回退按钮是否需要显示
	 */
	private void isVisibleRollbackBtn() {
		// set the rollback button display or gone
		for (int id = ENUM_SUNNY; id < ENUM_END; id++) {
			// After initUI, the rollback button for weather id has view ID id + 100. It is shown
			// only when a custom image is stored, e.g. rain 1003 with an image shows view 1103.
			Drawable drawable = sSetCustomizeBgMap.get(id);
			View view = findViewById(id + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
			if (null == drawable || null == view) {
				view.setVisibility(View.GONE);
			} else {
				OnsiteLog.d(TAG, "isVisibleRollbackBtn yes id = " + id);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化当前定制的图片用于显示,有备份使用定制的备份,没有则使用默认的资源图片
	 */
	@SuppressLint("NewApi")
	private void initCurSetCustomizeBgImg() {
		OnsiteLog.d(TAG, " initCurrentSetBgImg ");

		// 遍历所有背景ID,显示在对应的父容器上
		for (int id = ENUM_SUNNY; id < ENUM_END; id++) {
			if (null != sSetCustomizeBgMap) {
				Drawable drawable = sSetCustomizeBgMap.get(id);

				OnsiteLog.d(TAG, "isVisibleRollbackBtn yes id = " + id);
				// findViewById(id) returns the customize button, renumbered in initUI. The
				// background goes on its parent container, not on the button.
				View view = findViewById(id);
				if (null != view) {
					ViewGroup viewBg = (ViewGroup) view.getParent();
					OnsiteLog.d(TAG, " initCurrentSetBgImg viewBg = " + viewBg);
					if (null != viewBg) {
						// With no custom image the built-in drawable is used, which is null if
						// initDefaultBgDataArrays has not run.
						if (null == drawable || "".equals(drawable)) {
							OnsiteLog.d(TAG, " initCurrentSetBgImg set default bg id = "
											+ id);
							viewBg.setBackgroundDrawable(sSetDefaultBgResMap
									.get(id));
						} else {
							OnsiteLog
									.d(TAG,
											" initCurrentSetBgImg set customize bg id = "
													+ id + ",drawable = "
													+ drawable);
							viewBg.setBackgroundDrawable(drawable);
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化系统默认背景资源
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void initDefaultBgDataArrays(Context context) {
		// The map is cleared first so repeated calls replace every entry. Needs only a Context, so
		// it can run before this activity exists.
		OnsiteLog.d(TAG, " initDefaultBgRs ");
		if (null != sSetDefaultBgResMap) {
			sSetDefaultBgResMap.clear();
			sSetDefaultBgResMap.put(ENUM_SUNNY,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_sunny));
			sSetDefaultBgResMap.put(ENUM_CLOUDY,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_cloud));
			sSetDefaultBgResMap.put(ENUM_OVERCASE,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_cloudy));
			sSetDefaultBgResMap.put(ENUM_RAIN,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_rain));
			sSetDefaultBgResMap.put(ENUM_SNOW,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_snow));
			sSetDefaultBgResMap.put(ENUM_SNOWSTORM,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_snowstorm));
			sSetDefaultBgResMap.put(ENUM_RAINSTORM,
					Utils.decodeDrawableRes(context.getResources(),
							R.drawable.bg_rainstorm));
			sSetDefaultBgResMap.put(ENUM_HAZE, Utils.decodeDrawableRes(
					context.getResources(), R.drawable.bg_haze));
		}
	}

	/**
	 * 初始化最近一次设置后的定制背景
	 * 
	 * @param context
	 */
	public static void initCustmizeBgDataArrays(Context context) {
		OnsiteLog.d(TAG, " initCustmizeBgImg ");
		if (null != sSetCustomizeBgMap) {
			sSetCustomizeBgMap.clear();

			// These preferences hold a per-ID image copy written by saveBgArraysToPrference.
			SharedPreferences preferences = SharePreferManage.getPrference(
					context, SharePreferManage.DB_SAVE_BACKGROUND_INFO);

			for (int id = ENUM_SUNNY; id < ENUM_END; id++) {
				Drawable drawable = SharePreferManage.getObjImage(preferences,
						Integer.toString(id));
				OnsiteLog.d(TAG, " initCustmizeBgImg path = " + BG_FILE_PATH
						+ id);
				// A file under BG_FILE_PATH wins over the preference copy: if both exist for 1000,
				// the decoded file is kept.
				File file = new File(BG_FILE_PATH + id);
				if (file.exists()) {
					OnsiteLog.d(TAG, " initCustmizeBgImg exists id +" + id);
					Bitmap bmp = Utils.readBitmap(BG_FILE_PATH + id);
					drawable = new BitmapDrawable(bmp);
				}
				// IDs with neither source stay out of the map, so their rollback buttons start
				// hidden.
				if (drawable != null) {
					OnsiteLog.d(TAG, "initCustmizeBgImg sSetCustomizeBgMap.put id = "
									+ id);
					sSetCustomizeBgMap.put(id, drawable);
				}
			}
		}

	}

	/**
	 * 获取默认的背景资源
	 * 
	 * @param id
	 * @return
	 */
	public static Drawable getDefaultBgRes(int id) {
		// Returns null while the map is empty, i.e. before initDefaultBgDataArrays or after
		// freeRes.
		if ((null != sSetDefaultBgResMap) && (sSetDefaultBgResMap.size() > 0)) {
			return sSetDefaultBgResMap.get(Integer.valueOf(id));
		}
		return null;
	}

	/**
	 * 获取定制的背景资源
	 * 
	 * @param id
	 * @return
	 */
	public static Drawable getCustomizeBgImg(int id) {
		Drawable drawable = null;
		// Same pattern: null when nothing is loaded or when the ID has no custom image or was
		// rolled back.
		if ((null != sSetCustomizeBgMap) && (sSetCustomizeBgMap.size() > 0)) {
			drawable = sSetCustomizeBgMap.get(id);
		}
		return drawable;
	}

	private void initUI() {

		// Passed to Utils.decodeBitmapRegion when the picked image is decoded.
		mRootView = (ViewGroup) findViewById(R.id.root_view);

		mIvBack = (ImageView) findViewById(R.id.settings_setbg_back);
		mIvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back starts MainActivity through a new intent; this activity is not finished
				// here.
				Intent intStytle = new Intent(mContext, MainActivity.class);
				mContext.startActivity(intStytle);
			}
		});

		mVgBgViewSunny = (ViewGroup) findViewById(R.id.settings_setbg_container_sunny);
		mVgBgViewCloudy = (ViewGroup) findViewById(R.id.settings_setbg_container_cloud);
		mVgBgViewOvercast = (ViewGroup) findViewById(R.id.settings_setbg_container_overcast);
		mVgBgViewRain = (ViewGroup) findViewById(R.id.settings_setbg_container_rain);
		mVgBgViewSnow = (ViewGroup) findViewById(R.id.settings_setbg_container_snow);
		mVgBgViewSnowstorm = (ViewGroup) findViewById(R.id.settings_setbg_container_snowstorm);
		mVgBgViewRainstrom = (ViewGroup) findViewById(R.id.settings_setbg_container_rainstorm);
		mVgBgViewHaze = (ViewGroup) findViewById(R.id.settings_setbg_container_haze);
		mBtnSunnyCust = (Button) findViewById(R.id.settings_setbg_btn_customize_sunny);
		mBtnSunnyRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_sunny);

		mBtnCloudyCust = (Button) findViewById(R.id.settings_setbg_btn_customize_cloud);
		mBtnClundyRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_cloud);

		mBtnOvercastCust = (Button) findViewById(R.id.settings_setbg_btn_customize_overcast);
		mBtnOvercastRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_overcast);

		mBtnRainCust = (Button) findViewById(R.id.settings_setbg_btn_customize_rain);
		mBtnRainRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_rain);

		mBtnSnowCust = (Button) findViewById(R.id.settings_setbg_btn_customize_snow);
		mBtnSnowRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_snow);

		mBtnSnowstormCust = (Button) findViewById(R.id.settings_setbg_btn_customize_snowstorm);
		mBtnSnowstormRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_snowstorm);

		mBtnRainstormCust = (Button) findViewById(R.id.settings_setbg_btn_customize_rainstorm);
		mBtnRainstormRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_rainstorm);

		mBtnHazeCust = (Button) findViewById(R.id.settings_setbg_btn_customize_haze);
		mBtnHazeRb = (Button) findViewById(R.id.settings_setbg_btn_rollback_haze);

		// setId replaces the layout IDs, so these buttons can no longer be found by their R.id
		// values. All later lookups use the weather-ID scheme instead.
		mBtnSunnyCust.setId(ENUM_SUNNY);
		mBtnSunnyRb.setId(ENUM_SUNNY + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnSunnyCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnSunnyRb.setOnClickListener(mOnRollbackListener);

		mBtnCloudyCust.setId(ENUM_CLOUDY);
		mBtnClundyRb.setId(ENUM_CLOUDY + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnCloudyCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnClundyRb.setOnClickListener(mOnRollbackListener);

		mBtnOvercastCust.setId(ENUM_OVERCASE);
		mBtnOvercastRb.setId(ENUM_OVERCASE + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnOvercastCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnOvercastRb.setOnClickListener(mOnRollbackListener);

		mBtnRainCust.setId(ENUM_RAIN);
		mBtnRainRb.setId(ENUM_RAIN + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnRainCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnRainRb.setOnClickListener(mOnRollbackListener);

		mBtnSnowCust.setId(ENUM_SNOW);
		mBtnSnowRb.setId(ENUM_SNOW + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnSnowCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnSnowRb.setOnClickListener(mOnRollbackListener);

		mBtnSnowstormCust.setId(ENUM_SNOWSTORM);
		mBtnSnowstormRb.setId(ENUM_SNOWSTORM + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnSnowstormCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnSnowstormRb.setOnClickListener(mOnRollbackListener);

		mBtnRainstormCust.setId(ENUM_RAINSTORM);
		mBtnRainstormRb.setId(ENUM_RAINSTORM + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		OnsiteLog.e("mBtnRainstormRb", mBtnRainstormRb + "");
		mBtnRainstormCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnRainstormRb.setOnClickListener(mOnRollbackListener);

		mBtnHazeCust.setId(ENUM_HAZE);
		mBtnHazeRb.setId(ENUM_HAZE + ENUM_ID_ROLLBACK_BTN_BASE_NUM);
		mBtnHazeCust.setOnClickListener(mOnCustomizeSetBgListener);
		mBtnHazeRb.setOnClickListener(mOnRollbackListener);
	}

	private OnClickListener mOnCustomizeSetBgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			OnsiteLog.d(TAG, "mOnCustomizeSetBgListener mIsDoingGetImgAblum = "
					+ mIsDoingGetImgAblum);
			// The flag is set before the picker opens, so a second tap shows a toast instead of
			// starting another pick.
			if (!mIsDoingGetImgAblum) {
				mIsDoingGetImgAblum = true;
				// The button's ID is its weather ID, given in initUI.
				int vid = v.getId();
				mCurSetID = vid;
				OnsiteLog.d(TAG, "mOnCustomizeSetBgListener Vid = " + vid);
				getImageFromAlbum();
				Utils.addUserBehavior(
						getString(R.string.function_page_settings_background),
						getString(R.string.function_event_bg_custom_set));
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.setting_setbg_doing),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private OnClickListener mOnRollbackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid = v.getId();

			OnsiteLog.e("vid", vid + "");
			OnsiteLog.d(TAG, "mOnRollbackListener rollback button vid = " + vid);

			// Undoes the offset: rollback button 1106 maps to 1006 (rainstorm), whose customize
			// button's parent gets the built-in background.
			int transferDefineNum = vid
					- SetBackgroundActivity.ENUM_ID_ROLLBACK_BTN_BASE_NUM;
			OnsiteLog.d(TAG, "mOnRollbackListener transferDefineNum = "
					+ transferDefineNum);
			View curRbBtnView = findViewById(transferDefineNum);
			if (null != curRbBtnView) {
				ViewGroup viewParentBg = (ViewGroup) curRbBtnView.getParent();
				if (null != viewParentBg) {
					viewParentBg.setBackgroundDrawable(getDefaultBgRes(transferDefineNum));
					// The rollback button hides itself, since the weather no longer has a custom
					// image.
					v.setVisibility(View.GONE);

					if (null != sSetCustomizeBgMap) {
						OnsiteLog
								.d(TAG,
										"mOnRollbackListener sSetCustomizeBgMap.put(transferDefineNum, null) ");
						// Stores null rather than removing the key; every reader treats null as no
						// custom image. Deleting the file stops initCustmizeBgDataArrays from
						// reloading it. The preference copy stays until saveBgArraysToPrference
						// rewrites the preferences.
						sSetCustomizeBgMap.put(transferDefineNum, null);
						Utils.delBmpInSdcard(BG_FILE_PATH,
								Integer.toString(transferDefineNum));
					}
					Utils.addUserBehavior(
					 		getString(R.string.function_page_settings_background),
							getString(R.string.function_event_bg_rollback_set));
				}
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		OnsiteLog.d(TAG, "onActivityResult requestCode = " + requestCode
				+ ",resultCode = " + resultCode);

		// Cleared before the result check, so a cancelled pick also re-enables the customize
		// buttons.
		mIsDoingGetImgAblum = false; // 从相册中获取照片已操作结束

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUESTCODE_Get_IMAGE_FROM_ALBUM:
				Uri uri = data.getData();
				OnsiteLog.d(TAG, "onActivityResult uri = " + uri);
				ContentResolver cr = this.getContentResolver();

				try {
					// 若已经存在显示的图片
					if (null != mBmp) {
						mBmp = null;
					}
					// 读取图片
					try {
						// Decode failures are caught here and leave mBmp null, so the update below
						// is skipped.
						mBmp = Utils.decodeBitmapRegion(mRootView,
								Utils.decodeBitmapOpt(),
								cr.openInputStream(uri), 0, 0);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					if (null != mBmp) {
						// mCurSetID resolves to the customize button; its parent is the container
						// that gets the new background.
						View curView = findViewById(mCurSetID);
						if (null != curView) {
							ViewGroup viewParent = (ViewGroup) curView
									.getParent();
							if (null != viewParent) {
								Drawable drawable = new BitmapDrawable(mBmp);
								viewParent.setBackgroundDrawable(drawable);
								OnsiteLog
										.d(TAG,
												"onActivityResult update the background ");

								// The rollback button for this weather is mCurSetID + 100, e.g.
								// 1001 gives 1101.
								Button curRollbackBtn = (Button) findViewById(mCurSetID
										+ ENUM_ID_ROLLBACK_BTN_BASE_NUM);
								if (null != curRollbackBtn) {
									curRollbackBtn.setVisibility(View.VISIBLE);
								}

								if (null != sSetCustomizeBgMap) {
									OnsiteLog
											.d(TAG,
													"onActivityResult sSetCustomizeBgMap.put the image to local id = "
															+ mCurSetID);
									// Putting the image in the map makes getCustomizeBgImg return
									// it at once. The file written next lets
									// initCustmizeBgDataArrays load it at a later start.
									sSetCustomizeBgMap.put(mCurSetID, drawable);
								}

								Utils.saveBmpToSdcard(BG_FILE_PATH,
										Integer.toString(mCurSetID), mBmp);
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				OnsiteLog.d(TAG, "onActivityResult get the bmp = " + mBmp);

				break;

			default:
				break;
			}

		}
	}

	/**
	 * 从相册中读取相应的图片
	 */
	protected void getImageFromAlbum() {
		// The gallery result comes back through onActivityResult with
		// REQUESTCODE_Get_IMAGE_FROM_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK); // 打开相册

		intent.setType("image/*");
		startActivityForResult(intent,
				REQUESTCODE_Get_IMAGE_FROM_ALBUM);
	}

	/**
	 * 保存背景到prference中
	 * @param context
	 */
	protected static void saveBgArraysToPrference(Context context) {
		if(null != sSetCustomizeBgMap) {
			SharedPreferences preferences = SharePreferManage.getPrference(context, SharePreferManage.DB_SAVE_BACKGROUND_INFO);
			// Every key is cleared, then each of the eight IDs is written again. IDs without a
			// custom image are written with a null bitmap.
			SharePreferManage.clearData(preferences);
				
			Bitmap bmp = null;
			for (int id = ENUM_SUNNY; id < ENUM_END; id++) {
				
				bmp = null;
				// A null entry left by rollback counts as no custom image here too.
				Drawable drawable = sSetCustomizeBgMap.get(id);
				if (drawable != null) {
					OnsiteLog.d(TAG, "saveBgArraysToPrference save drawable id " + id);
					bmp = Utils.drawableToBitmap(drawable);
				} 
			
				SharePreferManage.saveObjImage(preferences, Integer.toString(id), bmp);
			}
			
			if(null != bmp) { // 释放bmp
				bmp.recycle();
			}
		}
	}
	
	/**
	 * Afterwards both getters return null until the init methods run again.
	 */
	public static void freeRes() {
		sSetCustomizeBgMap.clear();
		sSetDefaultBgResMap.clear();
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
