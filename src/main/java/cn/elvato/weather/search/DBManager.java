/*
 * Opens a SQLite city table shipped as a raw resource and runs city-name lookups on it. The
 * constructor fixes the on-device folder. openDB copies the raw resource there when no database
 * file exists yet and opens the copy, and closeDB closes it. The two static query methods take any
 * open SQLiteDatabase, read T_city rows ordered by CityName and turn each row into a
 * SearchCityBean.
 */
package cn.elvato.weather.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBManager {
    private static final String TAG = DBManager.class.getSimpleName();
    public static final String DB_NAME = "china_city.db";// 保存的数据库文件名
    private static String sPackageName;// 应用的包名
    /**
     * Static and public, and rewritten by every constructor call, so all instances and outside
     * readers see the value from the latest DBManager.
     */
    public static String sDbPath;// 在手机里存放数据库的位置
    private SQLiteDatabase mDBase;
    private Context mContext;
    private static final String SQL_ORDERBY_CITYNAME = " order by CityName";
    public static final String SQL_SELECT_ALL_CITYNAME =
            "select * from T_city" + SQL_ORDERBY_CITYNAME;
    /**
     * Upper bound on bytes moved per read while copying; the file is copied in as many chunks as
     * it takes.
     */
    private static final int DB_BUFFER_SIZE = 300000;

    public DBManager(Context context) {
        mContext = context;
        sPackageName = Utils.getPackageName(mContext);
        // Environment.getDataDirectory() is normally /data, so with package name p this yields
        // /data/data/p.
        sDbPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + sPackageName;
    }

    public void openDB(int dbRawRes) {
        mDBase = getDataBase(mContext, sDbPath + "/" + DB_NAME, dbRawRes);
    }

    private static SQLiteDatabase getDataBase(Context context, String dbPath, int dbRawRes) {
        File file = new File(dbPath);

        if (!file.exists()) {
            InputStream in = context.getResources().openRawResource(dbRawRes);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dbPath);
                int count;
                byte[] buffer = new byte[DB_BUFFER_SIZE];
                // Loops until read reports no bytes (-1 at end of stream), writing exactly the
                // count read, so a short final chunk adds no padding.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                SQLiteDatabase sqDBase = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                OnsiteLog.d(TAG, "getDataBase successfully");
                return sqDBase;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so the next open copies the database again.
                file.delete();
            } finally {
                try {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void closeDB() {
        OnsiteLog.d(TAG, "closeDB");
        // Checks for null and for an open database, so it does nothing when openDB left no
        // database or closeDB already ran.
        if (mDBase != null && mDBase.isOpen()) {
            mDBase.close();
        }
    }

    public static List<SearchCityBean> getSearchResult(SQLiteDatabase sqlDB, String str) {
        List<SearchCityBean> lstCityName = new ArrayList<SearchCityBean>();
        // Matches one or more characters in the CJK Unified Ideographs range U+4E00 to U+9FA5.
        String chn = "[\\u4e00-\\u9fa5]+";
        String strColumnName = "AllNameSort";
        String strCityName = "CityName";
        Pattern paternCn = Pattern.compile(chn);
        Matcher matcher = paternCn.matcher(str);
        String strSQL = "";

        // 通过正则表达式，判断输入的是中文还是英文
        if (matcher.find() && matcher.group(0).equals(str)) {
            strSQL =
                    "select * from T_city where " + strColumnName + " like ? order by "
                            + strCityName;
        } else {
            strSQL =
                    "select * from T_city where NameSort like ? order by "
                            + strCityName;
        }

        // The input goes in as a bound parameter with % appended, giving a prefix match; any % or
        // _ typed by the user still acts as a LIKE wildcard.
        Cursor cursor = sqlDB.rawQuery(strSQL, new String[] {str + "%"});
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            SearchCityBean searchCityBean = new SearchCityBean();
            // The bean's city name comes from the AllNameSort column and its first name from
            // CityName, the same mapping getCityNamesFromDB uses.
            searchCityBean.setCityName(cursor.getString(cursor.getColumnIndex(strColumnName)));
            searchCityBean.setFirstName(cursor.getString(cursor.getColumnIndex(strCityName)));

            lstCityName.add(searchCityBean);
        }
        cursor.close();

        return lstCityName;
    }

    public static List<SearchCityBean> getCityNamesFromDB(SQLiteDatabase sqlDB) {
        List<SearchCityBean> lstNames = new ArrayList<SearchCityBean>();

        String strSQL = SQL_SELECT_ALL_CITYNAME;

        // strSQL字符串为sql语句，
        Cursor cursor = sqlDB.rawQuery(strSQL, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            SearchCityBean searchCityBean = new SearchCityBean();
            searchCityBean.setCityName(cursor.getString(cursor.getColumnIndex("AllNameSort")));
            searchCityBean.setFirstName(cursor.getString(cursor.getColumnIndex("CityName")));

            lstNames.add(searchCityBean);
        }

        cursor.close();
        return lstNames;
    }
}
