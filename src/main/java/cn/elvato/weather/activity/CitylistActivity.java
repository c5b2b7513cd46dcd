/*
 * Shows the city weather list held in WeatherQueryManage.sCityWeatherList and lets the user open
 * city search, turn on a delete mode, remove cities, or pick the default city. The adapter reads
 * that static list directly, and every change goes through notifyCitylistDataChanged: the delete
 * toggle, a row removal, or a refresh broadcast. Delete mode lives in mIsClickedDel. The delete
 * icon toggles it, and a touch-down on the root or the list, or losing the list selection, turns
 * it off. Choosing a city sends an INTENT_BROADCAST_CITYLIST broadcast carrying the city ID. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package cn.elvato.weather.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.bean.WeatherInfo;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.Utils;
import cn.elvato.weather.utils.WTResUtils;

import java.util.List;

public class CitylistActivity extends Activity implements View.OnTouchListener {

	private ViewGroup mVgRootView;
	private ImageView mIvCityAdd;
	private ImageView mIvCityDel;
	private ImageView mIvBack;

	private CityListAdapter mCityListAdapter;
	private ListView mLvCitylist;

	/**
	 * True while the per-row delete buttons are shown; getView reads it on every bind, so a change
	 * only takes effect after notifyCitylistDataChanged redraws the rows.
	 */
	private boolean mIsClickedDel; // delete button clicked flag

	private static final String TAG = CitylistActivity.class.getSimpleName();
	public static final int ADD_CITY_LIMITED_NUM = 10; // city list limited max
														// num

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A null action is ignored, and the action is compared without regard to case.
			if (action != null
					&& action.equalsIgnoreCase(Constants.INTENT_BROADCAST_CITYLIST)) {
				OnsiteLog.d(TAG, "INTENT_BROADCAST_CITYLIST received");
				Bundle bundle = intent.getExtras();
				int type = bundle.getInt("type");
				String message = bundle.getString("message");

				OnsiteLog.d(TAG, "INTENT_BROADCAST_CITYLIST  type=" + type
						+ ", message=" + message);

				// Only the refresh type redraws the list; any other type that arrives on this
				// action is logged and otherwise ignored.
				switch (type) {
				case Constants.INTENT_TYPE_CITYLIST_REFRESH: // refresh city list
					OnsiteLog.d(TAG, "INTENT_BROADCAST_CITYLIST Refresh ");
					notifyCitylistDataChanged();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.setNoTitle(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist_page);

		mVgRootView = (ViewGroup) findViewById(R.id.citylist_rootview);
		// Any touch-down on the root view reaches onTouch, which leaves delete mode.
		mVgRootView.setOnTouchListener(this);

		mIvCityAdd = (ImageView) findViewById(R.id.citylist_add);
		mIvCityAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CitylistActivity.this,
						CitySearchActivity.class);
				startActivity(intent);

				Utils.addUserBehavior(getString(R.string.function_page_citylist),
						getString(R.string.function_event_citylist_addcity));
			}
		});
		mIvCityDel = (ImageView) findViewById(R.id.citylist_del);
		mIvCityDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int citylistSize;
				// Delete mode only opens when more than one city is listed, so at least one city
				// always remains; the row delete button checks the same bound. Turning it off has
				// no size condition.
				if (WeatherQueryManage.sCityWeatherList != null) {
					citylistSize = WeatherQueryManage.sCityWeatherList.size();
					OnsiteLog.d(TAG,"WeatherQueryManage.sCityWeatherList.size() = "+ citylistSize);
					OnsiteLog.d(TAG, "Del onClick mIsClickedDel = "+ mIsClickedDel);
					if (!mIsClickedDel) { 
						if (citylistSize > 1) {
							mIsClickedDel = true;
							notifyCitylistDataChanged();
							
							Utils.addUserBehavior(getString(R.string.function_page_citylist),
									getString(R.string.function_event_citylist_open_del));
						}
					} else {
						mIsClickedDel = false;
						notifyCitylistDataChanged(); 
						
						Utils.addUserBehavior(getString(R.string.function_page_citylist), 
								getString(R.string.function_event_citylist_close_del));
					}
				}
			}
		});
		mIvBack = (ImageView) findViewById(R.id.citylist_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.addUserBehavior(getString(R.string.function_page_citylist),
						getString(R.string.function_event_back));
				
				finish();
			}
		});

		// The adapter is bound to the same list object that the row delete button removes from, so
		// removals appear once notifyDataSetChanged runs.
		mCityListAdapter = new CityListAdapter(this);
		mLvCitylist = (ListView) findViewById(R.id.citylist_listview);
		mCityListAdapter.setListItems(WeatherQueryManage.sCityWeatherList);
		mLvCitylist.setAdapter(mCityListAdapter);
		mLvCitylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (mIsClickedDel) {
					mIsClickedDel = false;
					notifyCitylistDataChanged();
				}
			}
		});
		// onTouch returns false, so the list still scrolls and delivers item clicks after delete
		// mode is closed.
		mLvCitylist.setOnTouchListener(this);
		mLvCitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				OnsiteLog.d(TAG, "setOnItemClickListener position = "
						+ position);
				// Tapping a row makes it the default and finishes the activity, but only if the
				// city has an ID; the behaviour event is logged either way.
				WeatherInfo weatherInfo = (WeatherInfo) (mCityListAdapter.getItem(position));
				setDefaultCity(weatherInfo,true);
				
				Utils.addUserBehavior(getString(R.string.function_page_citylist), 
						getString(R.string.function_event_chose_city)+weatherInfo.getCityNameCn());
			}
		});
		registerBroadcast(); 
	}

	@Override
	protected void onDestroy() {
		// Pairs with the single registerBroadcast call in onCreate.
		unRegisterBroadcast();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		OnsiteLog.d(TAG, "===onRestart=====");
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

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * getCount and getItem use lstWeather, while getView reads WeatherQueryManage.sCityWeatherList
	 * directly; both refer to the same list after each setListItems call.
	 */
	private class CityListAdapter extends BaseAdapter {

		private Context mContext;
		private List<WeatherInfo> lstWeather = null;
		/**
		 * Both fields are recomputed on every getView call and hold no state between rows.
		 */
		private int cityListLen;
		private boolean isCityListData;

		public CityListAdapter(Context context) {
			mContext = context;
		}

		public void setListItems(List<WeatherInfo> lst) {
			lstWeather = lst;
			OnsiteLog.d(TAG, "CityListAdapter setListData");
			if (lstWeather != null) {
				OnsiteLog.d(TAG, "CityListAdapter setListData size = "
						+ lstWeather.size());
			}
		}

		@Override
		public int getCount() {
			return lstWeather != null ? lstWeather.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lstWeather != null ? lstWeather.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, so ids shift when a city is removed.
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			CityListItemComponents itemComps = null;

			// A new row is inflated, its holder is stored in the view tag, and the delete click
			// listener is attached once; recycled rows reuse all three.
			if (convertView == null) {
				convertView = LayoutInflater.from(CitylistActivity.this).inflate(
						R.layout.citylist_item, null);

				itemComps = new CityListItemComponents();
				itemComps.cityItemBtnXx = (Button) convertView
						.findViewById(R.id.citylist_item_xx);
				itemComps.cityItemBtnXx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// recycled rows carry their current position in the tag
						int itemPos = (Integer) v.getTag();
						OnsiteLog.d(TAG, "listview cityItemBtnXx current pos = "+ itemPos);
						int citylistSize;
						if (WeatherQueryManage.sCityWeatherList != null) {
							citylistSize = WeatherQueryManage.sCityWeatherList.size();
							OnsiteLog.d(TAG, "listview citylist size = "+ citylistSize);
							// The size guard keeps one city. Example: [A(default), B, C], delete A
							// at 0. A loses the default flag, B (index 1) becomes default, then A
							// is removed, leaving [B, C]. Deleting a default C at 2 makes A (index
							// 0) the default instead.
							if (citylistSize > 1) { 
								OnsiteLog.d(TAG, "listview remove pos = " + itemPos);
								// delete city weatherinfo
								WeatherInfo weatherInfo = WeatherQueryManage.sCityWeatherList
										.get(itemPos);
								boolean isDefaultCity = weatherInfo.isDefault();
								if (isDefaultCity) { 
									weatherInfo.setDefault(false);
									if (itemPos != 0) { 
										// index = 0 cityinfo set default
										WeatherInfo weatherInfoDef = WeatherQueryManage.sCityWeatherList
												.get(0);
										// Passing false sends the default-changed broadcast but
										// keeps the activity open.
										setDefaultCity(weatherInfoDef,false);
									} else { 
										// index = 1 cityinfo set default
										WeatherInfo weatherInfoDef = WeatherQueryManage.sCityWeatherList
												.get(1);
										setDefaultCity(weatherInfoDef,false);
									}
								}
								// The removal comes after the default is reassigned, so indexes 0
								// and 1 above still refer to the positions before removal.
								WeatherQueryManage.sCityWeatherList.remove(itemPos);

								notifyCitylistDataChanged();
								
								Utils.addUserBehavior(getString(R.string.function_page_citylist),
										getString(R.string.function_event_del_city)+weatherInfo.getCityNameCn());
							}
						}
					}
				});
				itemComps.cityItemName = (TextView) convertView
						.findViewById(R.id.citylist_item_cityname);
				itemComps.cityItemWtIcon = (ImageView) convertView
						.findViewById(R.id.citylist_item_wt_icon);
				itemComps.cityItemWtUpdownIcon = (ImageView) convertView
						.findViewById(R.id.citylist_item_wt_updown_icon);
				itemComps.cityItemTemperChanged = (TextView) convertView
						.findViewById(R.id.citylist_item_wt_tempe);

				convertView.setTag(itemComps);
			} else {
				itemComps = (CityListItemComponents) convertView.getTag();
			}

			if (itemComps.cityItemBtnXx != null) {
				// The position is rewritten on every bind because a recycled row may now show a
				// different city.
				itemComps.cityItemBtnXx.setTag(pos);
			}

			OnsiteLog.d(TAG, "listview mIsClickedDel = " + mIsClickedDel);
			if (mIsClickedDel) {
				if (itemComps.cityItemBtnXx != null) {
					itemComps.cityItemBtnXx.setVisibility(View.VISIBLE);
				}
			} else {
				if (itemComps.cityItemBtnXx != null) {
					itemComps.cityItemBtnXx.setVisibility(View.GONE);
				}
			}

			// datas
			cityListLen = WeatherQueryManage.sCityWeatherList.size();
			// The bounds check uses the live list size, so a position outside the list leaves the
			// row's old contents in place.
			isCityListData = (pos < cityListLen && pos >= 0);
			OnsiteLog.d(TAG, "CityListAdapter isCityListData = "
					+ isCityListData + ", cityListLen = " + cityListLen);

			if (isCityListData) {
				WeatherInfo weatherInfo = WeatherQueryManage.sCityWeatherList
						.get(pos);
				if (weatherInfo != null) {
					String cityNameCn = weatherInfo.getCityNameCn();
					OnsiteLog.d(TAG, "listview isCityListData cityNameCn = "
							+ cityNameCn);
					
					itemComps.cityItemName.setText(cityNameCn);

					int resWtIcon = 0; //resource weather icon
					// At night the row shows the night temperature text as given and the night
					// weather icon. By day it shows the daytime temperature plus the degrees
					// string and the daytime icon.
					if (Utils.isNight()) {// show night weather info
						itemComps.cityItemTemperChanged.setText(weatherInfo.getFdNightTemp());
						String temperature = weatherInfo.getFbNight();// night weather, weather icon
						resWtIcon = WTResUtils.getCitylistWtIcon(CitylistActivity.this, temperature);
					} else { //show day weather info
						itemComps.cityItemTemperChanged.setText(weatherInfo.getFcDaytimeTemp() + getString(R.string.degrees)); 
						String tempareture = weatherInfo.getFaDaytime();//weather icon
						resWtIcon = WTResUtils.getCitylistWtIcon(CitylistActivity.this, tempareture);
					}

					OnsiteLog.d(TAG,
							"listview cityItemWtIcon = "+resWtIcon);
					itemComps.cityItemWtIcon.setImageResource(resWtIcon);

					// set temperature changed
					String nigthTemperChanged = weatherInfo.getBa3NightChange();
					String daytimeTemperChanged = weatherInfo.getBa1DaytimeChange();
					
					String showDaytimeChangedText = "";
					// A result of zero hides the daytime part. Otherwise the up or down sign comes
					// from the raw change string and the number from the parsed value, e.g. a
					// parsed 3 gives daytime, sign, 3, degrees.
					int dayTimeTemperature = Utils.parseAbsIntTemperature(daytimeTemperChanged);
					if (dayTimeTemperature != 0) {
						//day + up(down) + changed + degrees
						showDaytimeChangedText = getString(R.string.daytime) + 
								Utils.getTempUpDownSignal(mContext,daytimeTemperChanged) + 
								dayTimeTemperature + getString(R.string.degrees);
					}
					
					int nightTemperature = Utils.parseAbsIntTemperature(nigthTemperChanged);
					String showNightChangedText = "";
					if (nightTemperature != 0) {
						//night + up(down) + changed + degrees
						showNightChangedText = getString(R.string.night) + 
								Utils.getTempUpDownSignal(mContext,nigthTemperChanged) + 
								nightTemperature + getString(R.string.degrees);
					}
					
					// The two halves are always joined with a space, so this is " " when neither
					// change is shown. It follows the temperature set above.
					String setChangeTempInfo = showDaytimeChangedText + " " + showNightChangedText;
					
					// Uses append because the temperature was set above; the row ends up as
					// temperature, a space, then the change text.
					itemComps.cityItemTemperChanged.append(" " + setChangeTempInfo);
					
				}
			}

			return convertView;
		}

	}

	/**
	 * A row's view holder, kept in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private static class CityListItemComponents {
		Button cityItemBtnXx;
		TextView cityItemName;
		ImageView cityItemWtIcon;
		ImageView cityItemWtUpdownIcon;// up/down
		TextView cityItemTemperChanged;
	}

	private void notifyCitylistDataChanged() {
		// The adapter is null only before onCreate creates it, e.g. if a broadcast arrives first.
		if (mCityListAdapter != null) {
			OnsiteLog.d(TAG, "notifyCitylistDataChanged ");
			// The adapter is re-pointed at the current static list in case that field now holds a
			// different list, and then every row is redrawn.
			mCityListAdapter.setListItems(WeatherQueryManage.sCityWeatherList);
			mCityListAdapter.notifyDataSetChanged();
			OnsiteLog.d(TAG, "WeatherQueryManage del finish notifyDataSetChanged  ");
		}
	}

	private void registerBroadcast() {
		IntentFilter infilter = new IntentFilter();
		infilter.addAction(Constants.INTENT_BROADCAST_CITYLIST);
		registerReceiver(mBroadcastReceiver, infilter);
	}

	private void unRegisterBroadcast() {
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only a touch-down is handled, so a single tap leaves delete mode once, before any scroll
		// or click.
		if (action == MotionEvent.ACTION_DOWN) {
			if (mIsClickedDel){ 
				mIsClickedDel = false;
				notifyCitylistDataChanged();
				
				Utils.addUserBehavior(getString(R.string.function_page_citylist), 
						getString(R.string.function_event_citylist_close_del));
			}
		}
		// Returning false does not consume the event, so the view's own touch handling still runs.
		return false;
	}


	/**
	 * set default city
	 * @param weatherInfo
	 * @param isFinishActivity
	 */
	private void setDefaultCity(WeatherInfo weatherInfo,boolean isFinishActivity){
		if (weatherInfo != null) {
			// The default flag is set even when no city ID exists. The broadcast is sent, and the
			// activity finished, only when the ID is non-null.
			weatherInfo.setDefault(true);
			String cityId = weatherInfo.getCityID();
			OnsiteLog.d(TAG, "setOnItemClickListener cityId = "+ cityId);
			if(cityId != null){
				// send default city changed broadcast
				Bundle bundle = new Bundle();
				bundle.putInt("type", Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
				bundle.putString("message",
						"notify update default city");
				bundle.putString("cityID", cityId);
				Intent intent = new Intent(
						Constants.INTENT_BROADCAST_CITYLIST);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				if (isFinishActivity) {
					finish();
				}
			}
		}
	}
	
}
