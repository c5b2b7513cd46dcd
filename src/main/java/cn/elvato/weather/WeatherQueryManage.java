/*
 * Fetches a city's forecast over HTTP, parses the JSON reply into one city-info bean and an array
 * of per-day beans, and keeps the results in instance fields and in a list shared by every
 * instance. queryWeather hands the raw reply to dealParseJsonData. That method runs both static
 * parsers on the same string and, only when both succeed, tags today's entry with the city id and
 * names and appends it to the shared list unless that id is already there. A default-city query
 * also posts the raw reply to a Handler, which writes it and a timestamp to SharedPreferences. The
 * day getters read the array kept by the last accepted default-city reply or by
 * setWeatherInfoArrays, and saveAddedCityDataToLocal persists the ids held in the shared list.
 */
package cn.elvato.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.elvato.weather.activity.CitylistActivity;
import cn.elvato.weather.bean.WeatherCityInfo;
import cn.elvato.weather.bean.WeatherInfo;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.SharePreferManage;
import cn.elvato.weather.utils.Utils;

import java.net.ResponseCache;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherQueryManage {

	private static final String TAG = WeatherQueryManage.class.getSimpleName();

	private Context mContext; 
	/**
	 * Static, so every instance reads and appends to the same list; each element is the today
	 * entry of one accepted reply, at most one per city id.
	 */
	public static List<WeatherInfo> sCityWeatherList;

	/**
	 * Per-day entries in reply order: index 0 is yesterday, 1 today, and 2 and 3 the following
	 * days; set only by a default-city reply parsed whole or by setWeatherInfoArrays.
	 */
	private WeatherInfo[] mWeatherInfoArrays;
	private WeatherCityInfo mWeatherCityInfo;
	/**
	 * Millisecond timestamp as a decimal string, set by the Handler just before it is saved.
	 */
	private String mCurUpdateWeatherTime;

	public WeatherQueryManage(Context context){
		mContext = context;
		// Creates the shared list only when it is absent, so a second instance keeps the entries
		// added through the first.
		if(sCityWeatherList == null){
			sCityWeatherList = new ArrayList<WeatherInfo>();
		}
	}

	/**
	 * Linear scan by string equality; a null id or a null or empty list gives false. Ids must
	 * match exactly, so "0101" and "101" count as different cities.
	 */
	public static boolean checkIsExistWtInfoCitylist(String cityId){
		if(cityId != null && sCityWeatherList != null && sCityWeatherList.size() > 0){
			int citylistSize = sCityWeatherList.size();
			for(int i=0; i < citylistSize; i++){
				WeatherInfo weatherInfo = sCityWeatherList.get(i);

				String existCityID = weatherInfo.getCityID();
				if(existCityID != null &&  existCityID.equals(cityId))
				{
					OnsiteLog.d(TAG, "checkIsExistWtInfoCitylist return true");
					return true;
				}
			}
		}
		OnsiteLog.d(TAG, "checkIsExistWtInfoCitylist return false");
		return false;
	}
	/**
	 * Runs the HTTP GET on the calling thread and blocks until it returns, then returns
	 * dealParseJsonData's 1 or 0. The city id is joined into the query string as given, with no
	 * encoding.
	 */
	public int queryWeather(String cityId, int queryType){

		OnsiteLog.d(TAG, "queryWeather being cityId = "+cityId+",queryType = "+queryType);
		String url= Constants.WEATHER_SERVER_URL + "areaid="+cityId+"&appid=YOUR_APP_ID";

		// ResponseCache.getDefault() is null unless a system-wide cache was installed; whatever it
		// returns goes to Utils.httpGet unchanged.
		String weatherResult = Utils.httpGet(url, ResponseCache.getDefault());
		OnsiteLog.d(TAG, "queryWeather result = "+weatherResult);

		return dealParseJsonData(cityId,queryType, weatherResult);
	}

	/**
	 * Returns 1 only when both the city info and the forecast array, with at least yesterday and
	 * today, were parsed. A null or empty response, or a failed parse, gives 0.
	 */
	public int dealParseJsonData(String cityId, int queryType, String weatherJsonData){

		if(null != weatherJsonData && !"".equals(weatherJsonData)) {
			OnsiteLog.d(TAG, "queryWeather http get data successfully... ");
			WeatherCityInfo weatherCityInfo = parseWtCityinfoJsonData(weatherJsonData);
			WeatherInfo[] weatherInfoArrays = parseWeatherInfoJsonData(weatherJsonData, cityId);
			// Both parsers re-read the same string. A length above 1 makes sure index 1 (today)
			// exists, so an "fd" array of one entry fails here even when the city object parsed.
			boolean isParsed = weatherInfoArrays != null && weatherInfoArrays.length > 1 && weatherCityInfo != null;
			if(queryType == Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT && isParsed){
				OnsiteLog.d(TAG, "queryWeather set default city ");
				/*
				 *   保存当前启动时候的默认城市weatherinfo到本地sharprefence
				 */
				weatherInfoArrays[1].setDefault(true);
				saveDefCityWtInfoLocal(weatherJsonData);
				// Only a reply parsed whole replaces them, so a failed query keeps the last good data.
				mWeatherCityInfo = weatherCityInfo;
				mWeatherInfoArrays = weatherInfoArrays;
			}

			// index 0 is yesterday, index 1 is today
			if(isParsed){
				// Today's id is replaced by the id from the reply's city object, so the duplicate
				// check below compares server ids: a C1 value of 42 gives "42", whatever string
				// was passed as cityId.
				weatherInfoArrays[1].setCityID(Integer.toString(weatherCityInfo.getId()));
				weatherInfoArrays[1].setCityNameCn(weatherCityInfo.getNameCN());
				weatherInfoArrays[1].setCityNameEn(weatherCityInfo.getNameEN());

				// The list is null once the home page has finished; a fetch from the service then
				// still succeeds without adding to it.
				if(sCityWeatherList != null && !checkIsExistWtInfoCitylist(weatherInfoArrays[1].getCityID())){
					OnsiteLog.d(TAG, "queryWeather add to list cityId = "+cityId);
					// Only today's entry enters the shared list; yesterday and the later days stay
					// only in the local array.
					sCityWeatherList.add(weatherInfoArrays[1]);
				}
				return 1;
			}

		}
		return 0;
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object and
	 * throws if that thread has none, so the constructor must run on a thread with a Looper, such
	 * as the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {				
			int type = msg.what;
			switch(type) {
			case Constants.HANDLER_SAVE_DEF_DATA_TO_LOCAL:
				OnsiteLog.d(TAG, "HANDLER_SAVE_DEF_DATA_TO_LOCAL saveWeatherLocal doing ");
				String weatherInfo = (String)msg.obj;
				/*
				 *   保存当前启动时候的默认城市weatherinfo到本地sharprefence
				 */
				SharedPreferences  perfer = SharePreferManage.getPrference(mContext, SharePreferManage.DB_SAVE_WEATHER_INFO);
				// The time is taken when the message is handled, not when the reply arrived.
				mCurUpdateWeatherTime = Long.toString(System.currentTimeMillis());
				SharePreferManage.saveStringV(perfer, SharePreferManage.KEY_WEATHER_UPDATETIME, mCurUpdateWeatherTime);
				// The raw reply is stored rather than the parsed beans, so reading it back means
				// running both parsers again.
				SharePreferManage.saveStringV(perfer, SharePreferManage.KEY_WEATHER_INFO, weatherInfo);
				OnsiteLog.d(TAG, "HANDLER_SAVE_DEF_DATA_TO_LOCAL saveWeatherLocal mCurUpdateWeatherTime = "+mCurUpdateWeatherTime);
				break;

			default:
				break;
			}

		}
	};

	private void saveDefCityWtInfoLocal(String weatherInfo){
		OnsiteLog.d(TAG, "queryWeather saveWeatherLocal entry ");
		// A null reply posts nothing; dealParseJsonData never passes null here because it already
		// checked the string.
		if(weatherInfo !=null){
			Message msg = mHandler.obtainMessage();
			msg.obj = weatherInfo;
			msg.what = Constants.HANDLER_SAVE_DEF_DATA_TO_LOCAL;
			mHandler.sendMessage(msg); 
		}
	}

	public WeatherCityInfo getWeatherCityInfoBeanObj(){
		return mWeatherCityInfo;
	}

	public WeatherInfo getYesterdayWeatherInfo(){
		// Uses the same length-above-1 bound as isParsed, so yesterday and today are either both
		// available or both null.
		if(mWeatherInfoArrays != null && mWeatherInfoArrays.length > 1){
			return mWeatherInfoArrays[0];
		}
		return null;
	}

	public void setWeatherCityInfoBeanObj(WeatherCityInfo wtCityInfoObj){
		mWeatherCityInfo = wtCityInfoObj;
	}

	public void setWeatherInfoArrays(WeatherInfo[]weatherInfoArrays){
		mWeatherInfoArrays = weatherInfoArrays;
	}

	public WeatherInfo getTodayWeatherInfo(){
		if(mWeatherInfoArrays != null && mWeatherInfoArrays.length > 1){
			return mWeatherInfoArrays[1];
		}
		return null;
	}

	public WeatherInfo getTomorrowWeatherInfo(){
		// The later days depend on how many entries the reply had: with 3 entries, tomorrow is
		// index 2 and getAfterTomWeatherInfo returns null.
		if(mWeatherInfoArrays != null && mWeatherInfoArrays.length > 2){
			return mWeatherInfoArrays[2];
		}
		return null;
	}

	public WeatherInfo getAfterTomWeatherInfo(){
		if(mWeatherInfoArrays != null && mWeatherInfoArrays.length > 3){
			return mWeatherInfoArrays[3];
		}
		return null;
	}

	/**
	 * Reads the "cf" object into a new city bean. Every key is required, so one missing key or a
	 * C1 value that can't be read as an int throws JSONException and gives null, as does a null or
	 * empty string.
	 */
	public static WeatherCityInfo parseWtCityinfoJsonData(String jsonData){

		JSONObject jsonObj = null;
		WeatherCityInfo weatherCityInfoBean = null;

		OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData begin ==== ");
		if(null != jsonData && !"".equals(jsonData)) {
			try {
				OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData step1 ");
				jsonObj = new JSONObject(jsonData);
				OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData step2.1 ");
				JSONObject locWtInfoObj = jsonObj.getJSONObject("cf");
				OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData step2 ");
				weatherCityInfoBean = new WeatherCityInfo();
				weatherCityInfoBean.setId(locWtInfoObj.getInt("C1"));
				weatherCityInfoBean.setNameEN(locWtInfoObj.getString("C2"));
				weatherCityInfoBean.setNameCN(locWtInfoObj.getString("C3"));
				weatherCityInfoBean.setParentCityEN(locWtInfoObj.getString("C4"));
				weatherCityInfoBean.setParentCityCN(locWtInfoObj.getString("C5"));
				weatherCityInfoBean.setStateEN(locWtInfoObj.getString("C6"));
				weatherCityInfoBean.setStateCN(locWtInfoObj.getString("C7"));
				weatherCityInfoBean.setCountryEN(locWtInfoObj.getString("C8"));
				weatherCityInfoBean.setCountryCN(locWtInfoObj.getString("C9"));
				weatherCityInfoBean.setLevel(locWtInfoObj.getString("C10"));
				weatherCityInfoBean.setAreaCode(locWtInfoObj.getString("C11"));
				weatherCityInfoBean.setPostCode(locWtInfoObj.getString("C12"));
				weatherCityInfoBean.setLongitude(locWtInfoObj.getString("C13"));
				weatherCityInfoBean.setLatitude(locWtInfoObj.getString("C14"));
				weatherCityInfoBean.setElevation(locWtInfoObj.getString("C15"));
				weatherCityInfoBean.setRadar(locWtInfoObj.getString("C16"));

				weatherCityInfoBean.setReportTime(locWtInfoObj.getString("F0"));
				OnsiteLog.d(TAG,"queryWeather reportTime = "+weatherCityInfoBean.getReportTime());

				OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData successfully");
			} catch (JSONException e) {
				OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData JSONException = "+e.getStackTrace());
				return null;
			}
		}

		OnsiteLog.d(TAG,"queryWeather parseWtCityinfoJsonData end ==== ");

		return weatherCityInfoBean;

	}

	/**
	 * Builds one bean per element of the "fd" array, in array order, each stamped with the given
	 * cityID. An element lacking any key aborts the whole parse with null rather than leaving a
	 * partial array; an empty array gives a zero-length array, which dealParseJsonData rejects.
	 */
	public static WeatherInfo[] parseWeatherInfoJsonData(String jsonData, String cityID){

		JSONObject jsonObj = null;
		OnsiteLog.d(TAG,"queryWeather begin ==== ");
		WeatherInfo[] weatherInfos = null;
		if(null != jsonData && !"".equals(jsonData)) {
			try {
				OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData step1 ");
				jsonObj = new JSONObject(jsonData);
				OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData step2.1 ");
				JSONArray jsonObjList = jsonObj.getJSONArray("fd");

				if(null != jsonObjList){
					int arraylen = jsonObjList.length();
					OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData weatherArray.length() = "+arraylen);
					weatherInfos = new WeatherInfo[arraylen];
					for(int i = 0; i < arraylen; i++){
						JSONObject jsonObjData = jsonObjList.getJSONObject(i);
						if(null != jsonObjData){
							OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData being i= "+i);
							WeatherInfo weatherInfo = new WeatherInfo();
							weatherInfo.setCityID(cityID);
							weatherInfo.setFaDaytime(jsonObjData.getString("Fa"));
							weatherInfo.setFbNight(jsonObjData.getString("Fb"));
							weatherInfo.setFcDaytimeTemp(jsonObjData.getString("Fc"));
							weatherInfo.setFdNightTemp(jsonObjData.getString("Fd"));
							weatherInfo.setFeDaytimeWind(jsonObjData.getString("Fe"));
							weatherInfo.setFfNightWind(jsonObjData.getString("Ff"));
							weatherInfo.setFgDaytimeWindLevel(jsonObjData.getString("Fg"));
							weatherInfo.setFhNightWindlevel(jsonObjData.getString("Fh"));
							weatherInfo.setFiSunRisedown(jsonObjData.getString("Fi"));
							weatherInfo.setBa1DaytimeChange(jsonObjData.getString("Ba1"));
							weatherInfo.setBa2DaytimeLevelSignal(jsonObjData.getString("Ba2"));
							weatherInfo.setBa3NightChange(jsonObjData.getString("Ba3"));
							weatherInfo.setBa4NightLevelSignal(jsonObjData.getString("Ba4"));
							weatherInfo.setBa5DaytimeTempTips(jsonObjData.getString("Ba5"));
							weatherInfo.setBa6NightTempTips(jsonObjData.getString("Ba6"));
							weatherInfo.setBb1DaytimeWt(jsonObjData.getString("Bb1"));
							weatherInfo.setBb2DaytimeWtTips(jsonObjData.getString("Bb2"));
							weatherInfo.setBb3NightWt(jsonObjData.getString("Bb3"));
							weatherInfo.setBb4NightWtTips(jsonObjData.getString("Bb4"));

							OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData sunRiseDown = "+weatherInfo.getFiSunRisedown());
							OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData successfully");
							OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData add weatherInfo i= "+i);
							weatherInfos[i] = weatherInfo;
						}
					}
				}
				OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData successfully");
			} catch (JSONException e) {
				OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData JSONException = "+e.getStackTrace());
				return null;
			}
		}

		OnsiteLog.d(TAG,"queryWeather parseWeatherInfoJsonData end ==== ");
		return weatherInfos;

	}

	/**
	 * Rewrites the added-city store from the shared list: it clears the file, then saves each city
	 * id under KEY_SAVE_ADD_CITYLIST followed by its list index.
	 */
	public void saveAddedCityDataToLocal(){

		if(sCityWeatherList != null){
			int cityListSize = sCityWeatherList.size();
			// An empty list returns before the clear, so the previously saved ids stay in place.
			if(cityListSize > 0){
				OnsiteLog.d(TAG,"saveAddedCityDataToLocal cityListSize"+cityListSize);
				SharedPreferences  preference = SharePreferManage.getPrference(mContext, SharePreferManage.DB_SAVE_ADD_CITYLIST_INFO);
				SharePreferManage. clearData(preference);
				// At most ADD_CITY_LIMITED_NUM ids are saved; if the limit were 5 and the list
				// held 7 cities, entries 5 and 6 would be dropped. A null entry leaves its index
				// key unwritten.
				for(int i =0; i < CitylistActivity.ADD_CITY_LIMITED_NUM; i++){
					OnsiteLog.d(TAG,"saveAddedCityDataToLocal i = "+i);
					if(i < cityListSize){
						WeatherInfo weatherInfo = sCityWeatherList.get(i);
						if(weatherInfo != null){
							String cityID = weatherInfo.getCityID();
							OnsiteLog.d(TAG,"saveAddedCityDataToLocal cityID = "+cityID);
							SharePreferManage.saveStringV(preference, SharePreferManage.KEY_SAVE_ADD_CITYLIST+i, cityID);
						}
					}
				}

			}


		}

	}



}
