/*
 * Static helpers for an Android weather app: screen size and window flags, bitmap file I/O and
 * decode options, date and time strings, temperature string parsing, city id lookup, package info,
 * a network check, plain HTTP GET and POST that return the body as a string, and collection of
 * user behavior records. Most helpers swallow exceptions and return a fallback value ("", 0, null
 * or false), so callers must test results rather than catch. The one piece of shared state is
 * sLstUserBehavior: addUserBehavior appends to it, and createUserBehJsonArrayObj turns it into a
 * JSON array and empties it, but only when a network is connected. readCityId searches the static
 * text CitySearchActivity.sCityIdData and returns null while that is null.
 */
package cn.elvato.weather.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.elvato.weather.R;
import cn.elvato.weather.activity.CitySearchActivity;
import cn.elvato.weather.bean.UserBehavior;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	
	/**
	 * Shared, unsynchronized list of pending behavior records; entries stay here until
	 * createUserBehJsonArrayObj serializes them while online.
	 */
	public static List<UserBehavior> sLstUserBehavior = new ArrayList<UserBehavior>();
	/**
	 * get resolution of screen.
	 * @return [0] means min resolution,[1] means max resolution.
	 */
	public static int[] getScreenResolution(Context context) {
		//get device resolution.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The result is ordered by size, not by orientation. For example, a 1920x1080 landscape
		// display gives [1080, 1920], the same as portrait.
		int[] resolution = new int[2];
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		OnsiteLog.d(TAG, "getScreenResolution w =" + w + ", h =" + h);
		if (w > h) {
			resolution[0] = h;
			resolution[1] = w;
		} else {
			resolution[0] = w;
			resolution[1] = h;
		}
		return resolution;
	}
	
	//set full screen
	public static void setFullscreen(Context context){
		((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	//hidden the sysmte title bar
	public static void setNoTitle(Context context){
		 ((Activity) context).requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	//convert bitmap to byte[]
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		 ByteArrayOutputStream output = new ByteArrayOutputStream();
		 // Quality is ignored for lossless PNG, so the bytes hold the full image; any alpha
		 // channel is kept.
		 bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		 // Recycling is safe here because compress has already written every byte into the stream;
		 // the caller must not use bmp afterwards when needRecycle is true.
		 if (needRecycle) {
		 	bmp.recycle();
		 }
		 
		 byte[] result = output.toByteArray();
		 try {
		 	output.close();
		 } catch (Exception e) {
		 	e.printStackTrace();
		 }
		 return result;
	}
		
	
	/**
	 * Returns null if the file is missing, unreadable or not a decodable image; the exception is
	 * only printed.
	 */
	public static Bitmap readBitmap(String filePath) {
        FileInputStream fileInput = null;
        Bitmap bitmap = null;
        try {
        	File file = new File(filePath);
            fileInput = new FileInputStream(file);
            // getBytes closes fileInput itself; the close in finally then runs on an already
            // closed stream.
            byte[] imagebytes = getBytes(fileInput);
            
            BitmapFactory.Options opt = new BitmapFactory.Options();
    		// RGB_565 uses 2 bytes per pixel and has no alpha, so transparent areas are lost.
    		opt.inPreferredConfig = Bitmap.Config.RGB_565;
    		opt.inInputShareable = true;
    		opt.inPurgeable = true;
            bitmap = BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length, opt);
            
        } catch (Exception e) {
             e.printStackTrace();
        } finally {
        	if (fileInput != null) {
        		 try {
 					fileInput.close();
        		 } catch (IOException e) {
 					e.printStackTrace();
        		 }
        	}
        }
        return bitmap;
    }
	
	/**
	 * Reads the whole stream into memory in 1024-byte chunks and closes the stream before
	 * returning; an empty stream yields a zero-length array.
	 */
	public static byte[] getBytes(InputStream in) throws Exception {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int len = -1;
	        while ((len = in.read(buffer)) != -1) {
	            bos.write(buffer, 0, len);
	        }
	 
	        in.close();
	        bos.flush();
	        byte[] result = bos.toByteArray();
	        return result;
	 }
     
    /** 
     * create path
     * @param filePath
     */
    public static void makeDirectory(String filePath){
        try {
            File file = new File(filePath);
            if (!file.exists()){
            	// mkdir creates only the last path element, so the parent directory must already
            	// exist; a failure is silent, and saveBmpToSdcard then fails at createNewFile.
            	file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * delete dir
     * @param filePath
     */
    public static void deleteDir(String filePath) {
    	File dir = new File(filePath);
		// A missing path or a plain file is ignored; dir itself is never null after new File.
		if (dir == null || !dir.exists() || !dir.isDirectory()){
			return;
		}
		OnsiteLog.d(TAG, "delDirectory path = " + filePath);
		// Children are removed depth-first, so each directory is empty by the time dir.delete()
		// runs; a directory that cannot be listed makes listFiles return null.
		for(File file : dir.listFiles()) {
			if (file.isFile()){
				file.delete();
			} else if (file.isDirectory()) {
				deleteDir(file.getAbsolutePath());
			}
		}
		dir.delete();
    }
    
    /**
     * delete old picture from sdcard
     * @param filePath
     * @param fileName
     */
    public static void delBmpInSdcard(String filePath, String fileName) {
    	OnsiteLog.d(TAG, "delBmpInSdcard path = " + filePath + fileName);
    	// The path is joined by plain concatenation, so filePath must end with a separator.
    	File file = new File(filePath + fileName);
    	if (file.exists()) {
    		OnsiteLog.d(TAG, "delBmpInSdcard old");
    		file.delete();
    	}
    }
    
    public static void saveBmpToSdcard(String filePath, String fileName, Bitmap bmp) {
    	FileOutputStream fileOutput = null;
		BufferedOutputStream outBos = null;
		OnsiteLog.d(TAG, "saveBmpToSdcard entry");
		makeDirectory(filePath);
		try {
			OnsiteLog.d(TAG, "saveBmpToSdcard path = " + filePath + fileName);
			// As in delBmpInSdcard, filePath must end with a separator; "/a/b" plus "c.png" gives
			// "/a/bc.png".
			File file = new File(filePath + fileName);
			// An existing file is replaced, never appended to.
			if (file.exists()) {
				OnsiteLog.d(TAG, "saveBmpToSdcard del old");
				file.delete();
			}
			OnsiteLog.d(TAG, "saveBmpToSdcard save new file ");
			file.createNewFile();
			fileOutput = new FileOutputStream(file);
			outBos = new BufferedOutputStream(fileOutput);
			// The bitmap is written as full-quality PNG; the caller keeps ownership of bmp, which
			// is not recycled.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outBos);
			OnsiteLog.d(TAG, "saveBmpToSdcard save end");
			outBos.flush();
			// The streams are closed here and again in finally; the second close is what releases
			// them when compress or flush throws.
			outBos.close();
			fileOutput.flush();
			fileOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outBos != null) {
				try {
					outBos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
	
	/**
	 * context must be an Activity. The result is the decor view's drawing cache bitmap, not a
	 * separate copy, and the drawing cache stays enabled afterwards.
	 */
	public static Bitmap captureScreenshot(Context context) {
		Bitmap bitmap = null;
		
		View currView = ((Activity) context).getWindow().getDecorView();
		currView.setDrawingCacheEnabled(true);
		currView.buildDrawingCache();
		bitmap = currView.getDrawingCache();
		
		OnsiteLog.d(TAG, "captureScreenshot end bitmap = " + bitmap);
		return bitmap;
	}
	/** 
	 * get current date and week day for string, formatted as "yyyy/MM/dd" 
	 * followed by a space and the week day name from array_week_day.
	 * @return current date in string format.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateWeek(Context context) {
		// array_week_day must hold seven names starting with Sunday, because the index below is
		// DAY_OF_WEEK minus one.
		String[] weekDays = context.getResources().getStringArray(R.array.array_week_day);
	     
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String date = sdf.format(cal.getTime());
		
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so w runs 0 to 6; Wednesday (4) picks
		// weekDays[3].
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		String week = weekDays[w];
		String strDate = date + " " + week;
		OnsiteLog.d(TAG, "getCurrentDateWeek " + strDate);
		return strDate;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentWeek(Context context) {
		String[] weekDays = context.getResources().getStringArray(R.array.array_week_day);
	     
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String date = sdf.format(cal.getTime());
		
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		String week = weekDays[w];
		OnsiteLog.d(TAG, "getCurrentDateWeek " + week);
		return week;
	}
	/**
     *
     * @return 当前日期，格式为(yyyy/MM/dd HH:mm:ss)
     */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate(){
		// 得到当前日期
		Calendar cal = Calendar.getInstance();
		// HH is the 24-hour clock, so 5 pm formats as 17.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String day = sdf.format(cal.getTime());
		OnsiteLog.d(TAG, "getCurrentDate " + day);
		return day;
	} 
	//格式为(yyyy-MM-dd HH:mm:ss)
	@SuppressLint("SimpleDateFormat")
	public static String getSubmitDateFo(){
		// 得到当前日期
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String day = sdf.format(cal.getTime());
		OnsiteLog.d(TAG, "getSubmitDateFo " + day);
		return day;
	} 
	   
	/** 
	 * get current day for string, formatted as "yyyy/MM/dd".
	 * @return current date in string format.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDay() {     
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String day = sdf.format(cal.getTime());
		OnsiteLog.d(TAG, "getCurrentDay " + day);
		return day;
	}
	
	/** 
	 * get current hour for string. if it is 5:35,it will be "05".
	 * @return current hour in string format.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentHours() {     
		Calendar cal = Calendar.getInstance();
		// HH is two-digit 24-hour time, so 17:05 gives "17".
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		String hour = sdf.format(cal.getTime());
		return hour;
	}
	
	/** 
	 * get current minute for string. if it is 5:35,it will be "35", 
	 * the last "35" is means system time.
	 * @return current date in string format.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentMinute() {     
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("mm");
		String minute = sdf.format(cal.getTime());
		return minute;
	}
	   
	/**
	 * is it night now? if hour is 6 or earlier, or 18 or later,
	 * we regard it as night, otherwise as day.
	 * @return if night return true,else return false.
	 */
	public static boolean isNight() {
		// HOUR_OF_DAY is 0 to 23 in the default time zone; 6 and 18 both count as night, so
		// daytime is 7 through 17.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		OnsiteLog.d(TAG, "isNight current hour = " + hour);
		if (hour <= 6 || hour >= 18) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * get temperature change up or down signal.if + return "up",if - return down else ""
	 * @param context package info.
	 * @param tempChanged temperature change.
	 * @return
	 */
	public static String getTempUpDownSignal(Context context, String tempChanged) {
		OnsiteLog.d(TAG, "getTempUpDownSignal start ====");
		String signal = "";
		if (tempChanged != null && !"".equals(tempChanged)) {
			try {
				int logo = 0; // +
				// Surrounding spaces are trimmed first, so " 4 " parses as 4; a value like "4.5"
				// throws and is caught.
				int temperature = Integer.parseInt(tempChanged.trim());
				OnsiteLog.d(TAG, "getTempUpDownSignal temperature = " + temperature);
				
		    	if(temperature > logo){
		    		signal = context.getResources().getString(R.string.h_up_singnal);
		    	} else if(temperature < logo) {
		    		signal = context.getResources().getString(R.string.h_down_singnal);
		    	}
		    	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return signal;
	}

	/**
	 * parse sybol - temperature
	 * @param temperature
	 * @return
	 */
	public static int parseAbsIntTemperature(String temperature) {
		if (temperature != null && !"".equals(temperature)) {
			try {
				int temp = Integer.parseInt(temperature.trim());
				temp = Math.abs(temp);
				OnsiteLog.d(TAG, "parseAbsIntTemperature Math.abs(temper)" + temp);
				return temp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		OnsiteLog.d(TAG, "parseAbsIntTemperature error reuturn -1 ");
		return 0;
	}

	//Read CityId from resRawId matchs with Cityname
    public static String readCityIdFile(Context ctx, int resRawid) {
    	Resources res = ctx.getResources();
    	InputStream intream = null;
        BufferedReader br = null;
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("");
        try {
        	intream = res.openRawResource(resRawid);
            // The resource is decoded as UTF-8 whatever the device's default charset.
            br = new BufferedReader(new InputStreamReader(intream,"UTF-8"));
            
            String str = null;
            while((str=br.readLine()) != null) {
            	strBuffer.append(str);
                strBuffer.append("\n");
             }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (intream != null) {
        			intream.close();
        		}
        		if (br != null) {
        			br.close();
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        return strBuffer.toString().trim();
    }
	
    /**
     * find cityid from CitySearchActivity.sCityIdData in current city.
     * @param cityNameKey
     * @return
     */
	public static String readCityId(String cityNameKey) {
		if (cityNameKey != null && !"".equals(cityNameKey) && CitySearchActivity.sCityIdData != null) {
			// The leading '=' anchors the match at the start of a name, yet contains and indexOf
			// still match prefixes, so the key "Bei" would also match a longer name starting with
			// those letters, and only the first occurrence is used.
			cityNameKey = "=" + cityNameKey;
			if (CitySearchActivity.sCityIdData.contains(cityNameKey)) {
				int index = CitySearchActivity.sCityIdData.indexOf(cityNameKey);// the index is in first char of '='.
				OnsiteLog.d(TAG, "readCityId index = " + index);
				
				// the city id is the 9 chars right before '='.
				String newCityId = CitySearchActivity.sCityIdData.substring(index - 9, index);
				OnsiteLog.d(TAG, "readCityId = " + newCityId);
				return newCityId;
			} else {
				OnsiteLog.d(TAG, "readCityId not contains cityNameKey ");
			}
		}
		OnsiteLog.d(TAG, "readCityId return null");
		return null;
	}
	 
    /**
     * Returns "" if the package lookup fails; otherwise the value equals ctx.getPackageName().
     */
    public static String getPackageName(Context ctx) {
        String packageName = ""; 

        PackageManager pManage = ctx.getPackageManager();
        try {
			PackageInfo pInfo = pManage.getPackageInfo(ctx.getPackageName(), 0);
			packageName = pInfo.packageName;
			OnsiteLog.i(TAG, "packageName=" + packageName);            
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
        return packageName;
	} 
	
	/**
	 * Get version code for current application.
	 * @param ctx Application context.
	 * @return app version code.
	 */
	public static int getCurrentVersion(Context ctx) {
		int versioncode = 0;
		try {
			// ---get the package info---
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versioncode = pi.versionCode;
			String versionName = pi.versionName;
			OnsiteLog.d(TAG, "versionName: " + versionName + ", versioncode" + versioncode);
		} catch (PackageManager.NameNotFoundException e) {
			OnsiteLog.d(TAG, "exception = " + e.getMessage());
		}
		return versioncode;
	}
	
	/**
     * check network connected.if true return true else return false.
     */
	public static boolean checkNwConnected(Context context) {
	    ConnectivityManager connectManager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	
	    // getActiveNetworkInfo returns null when no network is active, for example in airplane
	    // mode, which is why it is checked first.
	    NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
	        OnsiteLog.d(TAG, "checkNwConnected true");
	        return true;
	    } else {
	        OnsiteLog.d(TAG, "checkNwConnected false");
	        return false;
	    }
	}
	
	/**
	 * Returns the response body with its line breaks removed, or "" when the status is not 200 or
	 * any exception occurs.
	 */
	public static String httpPost(String targetUrl, String params) {
		HttpURLConnection httpUrlConn = null;
		String rs = "";
		InputStream inputStream = null;
		DataOutputStream dos = null;
		BufferedReader br = null;
		try {
			// convert string to URL obj
			URL url = new URL(targetUrl);

			// send a POST request.
			httpUrlConn = (HttpURLConnection) url.openConnection();
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setUseCaches(false);
			httpUrlConn.setInstanceFollowRedirects(true);
			// open connection
			httpUrlConn.connect();
			
			// set body 
			if (params != null && !"".equals(params)) {
				dos = new DataOutputStream(httpUrlConn.getOutputStream());
				// writeBytes keeps only the low eight bits of each char, so params is sent as one
				// byte per character and must already be encoded, for example URL-encoded ASCII.
				dos.writeBytes(params);
				dos.flush();
				dos.close();
			}

			// send to receive data.
			int code = httpUrlConn.getResponseCode();
			OnsiteLog.d(TAG, "httpPost responseCode(): " + httpUrlConn.getResponseCode());
			if (code == HttpURLConnection.HTTP_OK) {
				inputStream = httpUrlConn.getInputStream();
				br = new BufferedReader(new InputStreamReader(inputStream));
				String inputLine = null;
				// readLine strips line terminators, so a two-line body "a" and "b" comes back as
				// "ab".
				while( (inputLine = br.readLine()) != null ) {
					rs = rs + inputLine;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			OnsiteLog.d(TAG, "httpPost exception = " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			OnsiteLog.d(TAG, "httpPost exception = " + e.getMessage());
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpUrlConn != null) {
					httpUrlConn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				OnsiteLog.d(TAG, "httpPost exception = " + e.getMessage());
			}
		}
		return rs;
	}
	
	/**
	 * respCache is only logged. A new client is created and shut down on every call, so no
	 * connection is reused between requests.
	 */
	public static String httpGet(String targetUrl, ResponseCache respCache) {
		OnsiteLog.d(TAG, "httpGet url = " + targetUrl + ", respCache=" + respCache);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String respResult = "";
		 
		HttpClient httpClient = new DefaultHttpClient();
		try {
			//send to receive data.
			HttpGet httpGet = new HttpGet(targetUrl);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any status other than 200 leaves the result as "".
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				respResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			OnsiteLog.d(TAG, "httpGet exception = " + e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		// Trimming removes leading and trailing whitespace such as a final newline from the body.
		if (respResult != null) {
			respResult = respResult.trim();
		}

		return respResult;
	}
	
	@SuppressLint("NewApi")
	public static Bitmap decodeBitmapRegion(View view, BitmapFactory.Options option, InputStream inputStream, int startPoint_x, int startPoint_y) throws Exception {
		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, true);
		int viewW = view.getWidth();
		int viewH = view.getHeight();
		int imgWidth = decoder.getWidth();
		int imgHeight = decoder.getHeight();
		int actViewW = startPoint_x + viewW;
		int actViewH = startPoint_y + viewH;
		// The right and bottom edges are clamped to the image. For example, a 1000x800 image, a
		// 480x800 view and a start of (600,100) give right 1080 clamped to 1000 and bottom 900
		// clamped to 800, so the decoded region is 400x700.
		actViewW = (actViewW > imgWidth) ? imgWidth : actViewW;
		actViewH = (actViewH > imgHeight) ? imgHeight : actViewH;
		Rect mRect = new Rect(); 
        mRect.set(startPoint_x, startPoint_y, actViewW, actViewH);
        Bitmap bitmap = decoder.decodeRegion(mRect, option);
        // The decoder holds native memory and is released once the region is decoded; the returned
        // bitmap stays valid.
        decoder.recycle();
        return bitmap;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable; the bitmap
        // returned is the drawable's own, not a copy.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        return bitmap;
    }
	
	public static Drawable decodeDrawableRes(Resources res, int resId) {
		int densityDpi = res.getDisplayMetrics().densityDpi;
		TypedValue value = new TypedValue();
		// The stream is opened only so that value receives the density of the resource's folder;
		// decoding below reopens the resource by id.
		InputStream is = res.openRawResource(resId, value);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		Bitmap bitmap = null;

		// On screens denser than DENSITY_HIGH, setting inTargetDensity to the resource's own
		// density stops the decoder from scaling the bitmap up to screen density, saving memory.
		// Lower-density screens use default decoding with ARGB_8888 and normal density scaling.
		if(densityDpi > DisplayMetrics.DENSITY_HIGH){
			opts.inTargetDensity = value.density;
			bitmap = BitmapFactory.decodeResource(res, resId, opts);
		} else {
			bitmap = BitmapFactory.decodeResource(res, resId);
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * Returns a fresh Options object on each call, so callers may change it without affecting
	 * others.
	 */
	public static BitmapFactory.Options decodeBitmapOpt() {
		OnsiteLog.e(TAG, "DecodeBitmap decodeBitmapOpt");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = false;//如果设置为true，不获取图片，不分配内存，但会返回图片的高度宽度信息。
		opt.inSampleSize = 1;//压缩图片
		
		return opt;
	}
	
	/**
	 * opt, when non-zero, is used directly as inSampleSize; when zero, the size is chosen from
	 * fileLen in bytes.
	 */
	public static BitmapFactory.Options docodeBitmapOptions(int fileLen, int opt) {
		BitmapFactory.Options optD = new BitmapFactory.Options();
		optD.inPreferredConfig = Bitmap.Config.RGB_565;
		optD.inPurgeable = true;
		optD.inInputShareable = true;
		optD.inJustDecodeBounds = false;//如果设置为true，不获取图片，不分配内存，但会返回图片的高度宽度信息。
		OnsiteLog.e(TAG, "docodeBitmapOptions fileLen =" + fileLen);
		if (opt != 0) {
			optD.inSampleSize = opt;//压缩图片
		} else {
			// For example, fileLen 150000 is at least 102400, so inSampleSize is 2, halving width
			// and height and storing a quarter of the pixels; 50000 keeps full size.
			if (fileLen < 100 * 1024) { //100k
				optD.inSampleSize = 1;//压缩图片
			} else {
				optD.inSampleSize = 2;//压缩图片
			}
		}

		return optD;
	}
	
	//parse query user behavior json result.
	public static boolean parseServerJsonRs(String jsonRs) {
		boolean rs = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonRs);
			int responseType = jsonObj.getInt("RT");
			String responseTime = jsonObj.getString("TP");
			if (responseType == 0) {
				rs = false;
				OnsiteLog.d(TAG, "submitDataToServer failed");
			} else {
				rs = true;
				OnsiteLog.d(TAG, "submitDataToServer successfully");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	//add user behavior info.
	public static void addUserBehavior(String fPagename, String fEventName) {
		UserBehavior userBehavior = new UserBehavior();
		userBehavior.setPageName(fPagename);
		userBehavior.setEventName(fEventName);
		userBehavior.setOperationDate(Utils.getSubmitDateFo());
		sLstUserBehavior.add(userBehavior);
	}
	/**
	 * Matches on page and event names only, so the same pair logged at another time still counts
	 * as existing; null entries are skipped.
	 */
	private static boolean checkIsExistedUserBehavior(String pageName, String eventName) {
		boolean isExisted = false;
		for (UserBehavior userb : sLstUserBehavior) {
			if (userb ==null) 
				continue;
			String pName = userb.getPageName();
			String eName = userb.getEventName();
			String oData = userb.getOperationDate();
			String cData = Utils.getCurrentDate();
			if (pName != null && pName.equals(pageName)
					&& eName != null && eName.equals(eventName)) {
				OnsiteLog.d(TAG, "checkIsExistedUserBehavior ture");	
				isExisted = true;
				break;
			}
		}
		
		return isExisted;
	}
	/**
	 * build a json array of the collected user behaviors (PageName, EventName, OperationDate)
	 * and clear the list. without network, mark the stored data as needing to be saved.
	 * @param context
	 * @return json array string, or null without network or on a json error.
	 */
	public static String createUserBehJsonArrayObj(Context context) {
		String json = null;
		JSONArray jArray = null;
		JSONObject jObj = null;
		// The list is drained only when online; offline the records stay in memory for a later
		// call.
		boolean isNwCnn = Utils.checkNwConnected(context);
		if (isNwCnn) {
			jArray = new JSONArray();
			for (UserBehavior userB : Utils.sLstUserBehavior) {
				jObj = new JSONObject();
				try {
					jObj.put("PageName", userB.getPageName());
					jObj.put("EventName", userB.getEventName());
					jObj.put("OperationDate", userB.getOperationDate());
					jArray.put(jObj);
				} catch (JSONException je) {
					je.printStackTrace();
					// A JSON error returns null before the clear below, so no records are lost.
					return json;
				}
			}
			
			// Clearing after the whole array is built means every entry is either serialized in
			// json or still in the list.
			Utils.sLstUserBehavior.clear();
			json= jArray.toString();
		} else {
			SharedPreferences prefer = SharePreferManage.getPrference(context, SharePreferManage.DB_SAVE_USERBEHAVIOR_INFO);
			// Offline, the behavior preference store is wiped and only the KEY_SAVE_USERBEHAVIOR
			// flag is set to true.
			SharePreferManage.clearData(prefer);
			SharePreferManage.saveBooleanV(prefer, SharePreferManage.KEY_SAVE_USERBEHAVIOR, true);
			
		}
		
		return json;
	}

	/**
	 * 替换字符串内容，一般为 ‘,’ 替换为 ‘,\n’
	 * @param tipsContent 替换字符串内容
	 * @return
	 */
	public static String replaceContent(String tipsContent, String regEx) {
		String repTipsContent = "";
		if (tipsContent != null && !"".equals(tipsContent)) {
			OnsiteLog.d(TAG, "repTipsContent before = " + tipsContent);
			repTipsContent = tipsContent.replaceAll(regEx, ",\n");
			OnsiteLog.d(TAG, "repTipsContent after = " + repTipsContent);
		}

		return repTipsContent;
	}
}
