/*
 * Keeps app flags, cached weather data, serializable objects and bitmap images in Android
 * SharedPreferences, all stored as string or boolean values. A caller first gets a
 * SharedPreferences from getPrference using one of the DB_SAVE_* file names, then passes it with a
 * key to the static get and save helpers. Objects go through Java serialization and images through
 * JPEG compression, each then Base64-encoded, so a key must be read back with the reader that
 * matches its writer. Saves use synchronous commit, and the object and image helpers print and
 * swallow exceptions.
 */
package cn.elvato.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * SharedPreference管理类
 * 
 */
public class SharePreferManage {
    private static final String TAG = SharePreferManage.class.getName();
    /**
     * APP第一次启动记录(key:isFirstLaunch保存值是否第一次启动, true是第一次 false 不是第一次，其他都是默认非第一次)
     * */
    public static final String DB_SAVE_IS_FIRST_LAUNCH = "APP_Launch_records";
    public static final String KEY_LAUNCH_PAGE = "isFirstLaunch";
    /**
     * 天气相关保存数据
     * **/
    // 天气背景图SharePreference名称
    public static final String DB_SAVE_BACKGROUND_INFO = "db_weather_bg";
    // 添加城市列表
    public static final String DB_SAVE_ADD_CITYLIST_INFO = "db_add_citylist";
    // 保存默认城市
    public static final String KEY_SAVE_DEFAULT_CITY = "default_city";
    // 保存添加城市列表
    public static final String KEY_SAVE_ADD_CITYLIST = "addcity_num";
    /**
     * 天气信息存储
     * */
    public static final String DB_SAVE_WEATHER_INFO = "weather_info";
    // 天气信息存储KEY
    public static final String KEY_WEATHER_INFO = "weather_info_key";

    public static final String KEY_WEATHER_UPDATETIME = "weather_info_update_time";
    /**
     * 个人信息存储相关
     * */
    public static final String DB_SAVE_PERSONAL_INFO = "db_personal_data";
    public static final String KEY_SAVE_PERSONAL_INFO = "personalInfo";

    /**
     * 是否保存用户行为数据
     * */
    public static final String DB_SAVE_USERBEHAVIOR_INFO = "db_userbehavior_data";
    public static final String KEY_SAVE_USERBEHAVIOR = "isNeedSave";

    /**
     * opinion
     * */
    public static final String DB_SAVE_OPINION_INFO = "db_opinion_data";
    public static final String KEY_SAVE_OPINION_INFO = "opinionInfo";

    /**
     * 获取SharedPreferences 实例
     * @param mContext
     *            上下文
     * @param prefrencesName SharedPreference名称
     * @return SharedPreferences
     */
    public static final SharedPreferences getPrference(Context mContext, String prefrencesName) {
        // Each name maps to its own preferences file, and MODE_PRIVATE keeps that file readable
        // only by this app.
        return mContext.getSharedPreferences(prefrencesName, Context.MODE_PRIVATE);
    }

    /**
     * 获取String 值
     * 
     * @param prefrencesName
     *            prefrencesName的名称
     * @param key
     *            要获取key的对应值
     **/
    public static String getStringV(SharedPreferences prefrencesName, String key) {
        // A missing key yields an empty string rather than null, so an absent key and a stored
        // empty string look the same. Reading a key that holds a boolean throws
        // ClassCastException.
        return prefrencesName.getString(key, "");
    }

    /**
     * 获取boolean 值
     * 
     * @param prefrencesName
     *            prefrencesName的名称
     * @param key
     *            要获取key的对应值
     **/
    public static boolean getBooleanV(SharedPreferences prefrencesName, String key) {
        // A key that was never saved reads as false, so a fresh install reports false for the
        // first-launch flag until something saves true.
        return prefrencesName.getBoolean(key, false);
    }

    /**
     * 保存boolean 值
     * 
     * @param prefrencesName
     *            prefrencesName的名称
     * @param key
     *            要获取key的对应值
     * @param isFlag
     *            boolean flag
     **/
    public static void saveBooleanV(SharedPreferences prefrencesName, String key, boolean isFlag) {
        Editor et = prefrencesName.edit();
        et.putBoolean(key, isFlag);
        // commit writes to disk on the calling thread and returns a success flag, which is not
        // checked here.
        et.commit();
        // clear only marks this editor's own pending changes, and the editor is never committed
        // again, so the values just stored stay in place.
        et.clear();
    }

    /**
     * 保存String 值
     * 
     * @param sharePreferance
     *            SharedPreferences实例
     * @param key
     *            要获取key的对应值
     * @param sValue
     *            String value
     **/
    public static void saveStringV(SharedPreferences sharePreferance, String key, String sValue) {
        Editor et = sharePreferance.edit();
        et.putString(key, sValue);
        et.commit();
        et.clear();
    }

    /*
     * 保存Object 获取Object
     */
    public static void saveObject(SharedPreferences share, String dbName, Object object) {
        OnsiteLog.d(TAG, "saveObject key = " + dbName);
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        // The object and everything it references must be Serializable; otherwise writeObject
        // throws NotSerializableException, which is an IOException, and nothing is stored.
        try {
            // 创建字节输出流
            baos = new ByteArrayOutputStream();
            // 创建对象输出流，并封装字节流
            oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(object);
            // 将字节流编码成base64的字符窜
            String personBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            // The Base64 text, which the DEFAULT flag wraps with line breaks, replaces any earlier
            // value under dbName in one commit.
            Editor editor = share.edit();// 获取编辑器
            editor.putString(dbName, personBase64);
            editor.commit();
            editor.clear();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public static Object getObjectInfo(SharedPreferences share, String dbName) {
        OnsiteLog.d(TAG, "getObjectInfo key = " + dbName);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        // Stays null whenever reading fails, and that null is what the caller gets back.
        Object personBase64 = null;
        // For a missing key the empty default decodes to zero bytes, so the ObjectInputStream
        // constructor throws EOFException, which is caught here.
        try {
            // 获得字符串形式的对象
            String personBase64Str = share.getString(dbName, "");
            // 将字符串转换成byte数组
            byte[] base64Bytes = Base64.decode(personBase64Str.getBytes(), Base64.DEFAULT);
            // 创建一个字节数组输入流
            bais = new ByteArrayInputStream(base64Bytes);
            // 创建对象输入流，并封装字节数组输入流
            ois = new ObjectInputStream(bais);
            // 获得对象
            personBase64 = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller must cast the result to the type that was saved. A class that has changed
        // incompatibly since saving makes readObject throw, which gives null.
        return personBase64;
    }

    /*
     * 保存Image 获取Image
     */
    public static void saveObjImage(SharedPreferences share, String key, Bitmap bmp) {
        OnsiteLog.d(TAG, "saveObjImage entry key = " + key + ", bmp = " + bmp);
        ByteArrayOutputStream bos = null;
        try {
            Editor editor = share.edit();// 获取编辑器
            if (bmp == null) {
                OnsiteLog.d(TAG, "saveObjImage is null key = " + key);
                // Putting null for a key removes it, so a later getObjImage finds the empty
                // default and returns null.
                editor.putString(key, null);
            } else {
                bos = new ByteArrayOutputStream();
                // JPEG at quality 50 is lossy and has no alpha channel. Transparency is lost, and
                // every save and load round trip degrades the image further.
                bmp.compress(CompressFormat.JPEG, 50, bos);
                String imgbase64 = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
                editor.putString(key, imgbase64);
                OnsiteLog.d(TAG, "saveObjImage key = " + key);
            }
            editor.commit();
            editor.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Drawable getObjImage(SharedPreferences share, String key) {
        OnsiteLog.d(TAG, "getObjImage key = " + key);
        ByteArrayInputStream bais = null;
        Drawable objDrawable = null;
        try {
            // 获得字符串形式的图片
            String imgbase64 = share.getString(key, "");
            if (imgbase64 == null || "".equals(imgbase64)) {
                OnsiteLog.d(TAG, "getObjImage key = " + key + " is null ");
            } else {
                // 将字符串转换成byte数组
                byte[] imgbyte = Base64.decode(imgbase64.getBytes(), Base64.DEFAULT);
                // 创建一个字节数组输入流
                bais = new ByteArrayInputStream(imgbyte);
                // The decoded bytes are parsed as an image and the key serves only as the source
                // name; bytes that cannot be decoded give a null Drawable.
                objDrawable = Drawable.createFromStream(bais, key);
                OnsiteLog.d(TAG, "getObjImage key = " + key + ",drawable = " + objDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the key is absent or empty, or when decoding failed.
        return objDrawable;
    }
    
    
    /**
     * 清空
     * **/
    public static void clearData(SharedPreferences share){
        OnsiteLog.d(TAG, "clearData ");
        // Removes every key in this preferences file, not just one entry. For example, clearing
        // the weather_info file drops both the weather data key and the update-time key stored
        // there.
        share.edit().clear().commit();
    }

}
