/*
 * Runs in the background, polls the clock on a timer and, at the 8:15, 11:15 and 18:15 slots,
 * queries the default city's weather and shows a notification when it differs from what is known.
 * onStartCommand schedules a task that works out how long to sleep until the next slot, fires
 * triggerNotify at most once per slot, and on a fresh start picks a slot to notify about right
 * away. triggerNotify records the slot, starts doNotifyData and broadcasts the slot hour.
 * doNotifyData queries on a worker thread and posts to mHandler, which shows the notification on
 * the handler's thread and sets mIsNotify.
 */
package cn.elvato.weather.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.elvato.weather.Constants;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.activity.MainActivity;
import cn.elvato.weather.bean.WeatherInfo;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.SharePreferManage;
import cn.elvato.weather.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Service is used by get weather data from server
 * and shows a notification when the weather info changes
 */
public class WeatherService extends Service {

    private static final String TAG = WeatherService.class.getSimpleName();
    
    private WeatherQueryManage mWeatherQueryManage;
    
    private NotificationManager mNotificationManager;
    /**
     * Built once in onCreate and reused for every notification, so tapping any of them opens
     * MainActivity.
     */
    private PendingIntent mPendingIntent;
    
    public static final String CLASS_NAME_SERVICE = "cn.elvato.weather.service.WeatherService";
    
    private Context mContext;
    
    /**
     * At most one of these three flags is true: firing a slot sets its own flag and clears the
     * other two. Each slot therefore notifies once, on the first run at or after :15 of its hour,
     * and can fire again only after another slot has fired.
     */
    private boolean mIsGetDataHour8;
    private boolean mIsGetDataHour11;
    private boolean mIsGetDataHour18;
    /**
     * Set only by mHandler after a notification has been shown; until then the first-start branch
     * in the timer task keeps firing.
     */
    private boolean mIsNotify;
    private boolean mIsFirstStart;
    
    private static final int MINUTE_15 = 15;
    private static final int HOUR_8 = 8;
    private static final int HOUR_11 = 11;
    private static final int HOUR_18 = 18;
    
    private static final int HOUR_23 = 23;
    
    
    /**
     * Slot hour passed to the most recent triggerNotify; mHandler reads it later, so a
     * notification shows whichever slot was set last.
     */
    private int mNotifyTime ;
    
    private static final String[] UPDATE_TIME_PERIOD = {"8:15","11:15","18:15"};
    
    
    /**
     * Static and shared by the timer task: each run overwrites it and then sleeps for it, and if
     * parsing the time fails it keeps the previous run's value.
     */
    private static   long sTimePeriod = 3600000;//一小时 60*60*1000
    private static final long PERIOD_TIME_HOUR = 3600000L;//一小时 60*60*1000
    private static final long PERIOD_TIME_MINUTE = 60000;//一分钟 60*1000 1分钟更新一次
    private  Timer timer;
    
    @Override
    public IBinder onBind(Intent arg0) {
        OnsiteLog.d(TAG, "onBind");
        // Returning null means clients cannot bind; the service only does work once started,
        // through onStartCommand.
        return null;
    }
    
    @Override
    public void onCreate() {
        OnsiteLog.d(TAG, "onCreate");
        
        mContext = this;
        
        mWeatherQueryManage = new WeatherQueryManage(this);
        
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        //定义一个PendingIntent，当用户点击通知时，系统会自动调起MainActivity这个Activity
        Intent intent = new Intent(this, MainActivity.class);
        mPendingIntent = PendingIntent.getActivity(WeatherService.this, 0, intent, 0);
        
        // Only ever set here, so the first-start notification in the timer task depends in
        // practice on mIsNotify alone.
        mIsFirstStart = true;
        
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        OnsiteLog.d(TAG, "onDestroy");
        // Stops the scheduled task so it does not keep running after the service is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
        OnsiteLog.d(TAG, "onLowMemory");
        super.onLowMemory();
    }
    
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        OnsiteLog.d(TAG, "onStart");
        super.onStart(intent, startId);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        OnsiteLog.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OnsiteLog.d(TAG, "onStartCommand");
        
        // Fixed-delay schedule: the next run starts one minute after run() returns, so the real
        // gap is sTimePeriod plus one minute. A new start replaces the timer of the last one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();  
        timer.schedule(new TimerTask() {  
          
            @Override  
            public void run() {  
            	String hours = Utils.getCurrentHours();
            	String minute = Utils.getCurrentMinute();
            	OnsiteLog.d(TAG, "onStartCommand hour = "+hours);
            	try {
            		// A non-numeric hour or minute throws NumberFormatException, which the catch
            		// below swallows; the sleep still runs with the old sTimePeriod.
            		int curHours = Integer.parseInt(hours);
                	int curMinute = Integer.parseInt(minute);
                	//当前时间和设定时间的差,计算下次触发更新的时间,单位为毫秒
                	if (curHours < HOUR_8) {
                		int differ = HOUR_8 - curHours;
                		sTimePeriod = PERIOD_TIME_HOUR*(differ);
                	} else if (curHours >= HOUR_8 && curHours < HOUR_11) {
                		int differ = HOUR_11 - curHours;
                		sTimePeriod = PERIOD_TIME_HOUR*(differ);
                	} else if (curHours >= HOUR_11 && curHours < HOUR_18) {
                		int differ = HOUR_18- curHours;
                		sTimePeriod = PERIOD_TIME_HOUR*(differ);
                	} else{
                		// From hour 18 onward the target is hour 23: at 19 it sleeps 4 hours, and
                		// at 23 differ is 0, so there is no sleep and the task runs again after
                		// the one-minute delay.
                		int differ = HOUR_23 - curHours;
                		sTimePeriod = PERIOD_TIME_HOUR*(differ);
            		}
                	
                	// Inside a slot hour, notifying waits until minute 15; in any other hour none
                	// of the three hour checks below match.
                	if (curMinute >= MINUTE_15) {
                		if (HOUR_8 == curHours) {
                			OnsiteLog.d(TAG, "onStartCommand HOUR_8 doing mIsGetDataHour8 = "+mIsGetDataHour8);
                			if (!mIsGetDataHour8) {
                				mIsGetDataHour8 = true;
    							mIsGetDataHour11 = false;
    							mIsGetDataHour18 = false;
    							
    							triggerNotify(HOUR_8);
    						}
                		}
                		
                		if (HOUR_11 == curHours) {
                			OnsiteLog.d(TAG, "onStartCommand HOUR_11 doing mIsGetDataHour11 = "+mIsGetDataHour11);
                			if (!mIsGetDataHour11) {
                				mIsGetDataHour11 = true;
    							mIsGetDataHour8 = false;
    							mIsGetDataHour18 = false;
    							
    							triggerNotify(HOUR_11);
    						}
                		}
                		
                		if (HOUR_18 == curHours) {
                			OnsiteLog.d(TAG, "onStartCommand HOUR_18 doing mIsGetDataHour18 = "+mIsGetDataHour18);
                			if (!mIsGetDataHour18) {
                				mIsGetDataHour18 = true;
    							mIsGetDataHour11 = false;
    							mIsGetDataHour8 = false;
    							
    							triggerNotify(HOUR_18);
    						}
                		}
                	} else {
                		OnsiteLog.d(TAG, "onStartCommand curMinute < MINUTE_15 ");
                		if (HOUR_8 == curHours || HOUR_11 == curHours || HOUR_18 == curHours) {
                			// Shortens the sleep so the next run lands on :15. Example: at 11:05,
                			// differ is 10, so sTimePeriod = 600,000 ms.
                			int differMin = MINUTE_15- curMinute;
                			sTimePeriod = differMin*PERIOD_TIME_MINUTE;
                		}
                	}
                	
                	if (!mIsNotify && mIsFirstStart) {
                		int notifyTime = HOUR_8;
                		// Picks the slot in effect now: hours 8 to 10 give 8, hours 11 to 17 give
                		// 11, and 18 onward or before 8 give 18 (for example 3:00 gives 18).
                		if (curHours < HOUR_18 && curHours >= HOUR_8) {
                			if (curHours < HOUR_18 && curHours >= HOUR_11) {
                				notifyTime = HOUR_11;
                			}
                		} else {
                			notifyTime = HOUR_18;
                		}
                		
                		OnsiteLog.d(TAG, "onStartCommand for first launch notification ");
	            		triggerNotify(notifyTime);
					}
                	
                	OnsiteLog.d(TAG, "onStartCommand sTimePeriod = "+sTimePeriod);
            	} catch (Exception e) {
    				e.printStackTrace();
    			}
            	
            	//让线程等待(毫秒)
            	try {
            		// Sleeps on the Timer's own thread, so nothing else scheduled on this timer
            		// runs until the sleep ends.
            		Thread.sleep(sTimePeriod);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }  
        }, 0, PERIOD_TIME_MINUTE);//每分钟检查一次  
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    private void triggerNotify(int time){
    	OnsiteLog.d(TAG, "trigetUpdateWeatherInfo ");
    	// Stored before the query starts so mHandler labels the notification with this slot.
    	mNotifyTime = time;
       	doNotifyData();
        //发送广播
        Bundle bundle= new Bundle();
        // The broadcast is sent even when doNotifyData returned early for lack of network, and
        // before the background query has finished.
        bundle.putString("message","notify weather data");
        bundle.putInt("time", time);
        Intent intent = new Intent();

        intent.setAction(Constants.INTENT_BROADCAST_PERIOD_UPDATE_WEATHER);
        
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void doNotifyData() {
    	// Without a connection no query runs and no notification is posted for this slot, but the
    	// slot flag set by the caller stays set.
    	if (!Utils.checkNwConnected(this)) {
			return;
		}
    	OnsiteLog.d(TAG, "doNotifyData begin ");

        if (mWeatherQueryManage != null) {
        	new Thread(new Runnable(){
	            public void run() {
	            	OnsiteLog.d(TAG, "doNotifyData start thread ");
	            	// Runs on a new thread because the query is blocking; a result of 1 is the
	            	// only case treated as success.
	            	int rs = mWeatherQueryManage.queryWeather(getDefaultCityID(),Constants.INTENT_TYPE_CITY_CHOSE_DEFAULT);
	            	
	            	OnsiteLog.d(TAG, "queryNotifyWeatherData result = "+rs);
	            	
	            	if(rs == 1){
	            	    WeatherInfo weatherInfo = mWeatherQueryManage.getTodayWeatherInfo();
	            	    // Notifies only when MainActivity judges today's info different from what
	            	    // it last saw; an unchanged forecast produces no notification.
	            	    if(weatherInfo != null && MainActivity.isWeatherChanged(weatherInfo)){ 
	            	    	OnsiteLog.d(TAG, "queryWeatherInfoByThread line194");
		                	// Hands off to mHandler so the notification is shown on the handler's
		                	// thread, not on this worker thread.
		                	Message msg = mHandler.obtainMessage();
		                	msg.what = Constants.HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO;
		                	mHandler.sendMessage(msg);
	            	    }
	            	}
	
	            }
        	}).start();
            
        }
    }
    
    private String getDefaultCityID() {//直接从sp里面取上次赋值的
        // Falls back to MainActivity's default id when no preferences are found or the stored
        // value is null or empty.
        String defaultCityId = MainActivity.CITYID_DEFAULT;
        SharedPreferences preferences = SharePreferManage.getPrference(this, SharePreferManage.DB_SAVE_WEATHER_INFO);
    	if (preferences != null) {
            String defCityId = SharePreferManage.getStringV(preferences, SharePreferManage.KEY_SAVE_DEFAULT_CITY);
            if ( defCityId != null && !"".equals(defCityId)) {
            	defaultCityId = defCityId;
            }
        }
    	
		OnsiteLog.d(TAG, "getDefaultCityID = "+defaultCityId); 
		
		return defaultCityId;
	}
    
    /**
     * Created during field initialisation without an explicit Looper, so it is bound to the thread
     * that constructed the service.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int type = msg.what;
            switch (type) {
            case Constants.HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO:
            	OnsiteLog.d(TAG, "SERVICE HANDLER_SERVICE_NOTIFICATION_WEATHER_INFO");
            	// Reads today's info again at display time rather than using the object the worker
            	// thread checked.
            	MainActivity.showNotificationMsg(mContext, mNotificationManager, mPendingIntent, mWeatherQueryManage.getTodayWeatherInfo(),mNotifyTime);
            	mIsNotify = true;
            	break;
            default:
                break;
            } 
            super.handleMessage(msg);
        }
    };
    
    /**
     * Reports whether the system lists this service as running, so callers can avoid starting it
     * twice.
     */
    public static boolean isStartedWeatherService(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Only the first 30 running services are examined; if this service is not among them, the
        // result is false.
        List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(30);
        
        for (int i = 0; i < mServiceList.size(); i++) {
            // Compares against a hard-coded class name, which must be kept in step with this
            // class's package and name.
            if (CLASS_NAME_SERVICE.equals(mServiceList.get(i).service.getClassName())) {
                OnsiteLog.d(TAG, "isStartedWeatherService true");
                return true;
            }
        }
        OnsiteLog.d(TAG, "isStartedWeatherService false");
        return false;
    }
}
