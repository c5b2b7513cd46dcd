/*
 * Checks the server for a newer app build, then downloads and installs it. checkVersion reads the
 * installed version code and fetches the version XML on a worker thread. parseXmlData stores the
 * version and download URL in fields. If the server version is higher, the worker posts
 * UPDATE_ALERT, and the handler shows a confirm dialog. Confirming starts a second worker running
 * downloadApk, which streams the file to one fixed external-storage path, drives the progress
 * dialog and launches the package installer.
 */
package cn.elvato.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import cn.elvato.weather.utils.DialogUtils;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class UpdateVersion {
	private static final String TAG = UpdateVersion.class.getSimpleName();
	/**
	 * Every download writes this same file, overwriting the previous one. installAPK and
	 * deleteTempApk use this same path.
	 */
	private static final String LOCAL_TEMP_APK_NAME = Environment.getExternalStorageDirectory().getPath() + "/biantian_update.apk";
	private static final String XML_SERVER_CONFIG_VERSION_TAG = "version";
	private static final String XML_SERVER_CONFIG_DOWNLOAD_URL_TAG = "download_url";
	/**
	 * This is the only message code this class's handler acts on.
	 */
	private static final int UPDATE_ALERT = 1;

	// 服务器请求获取最新版本号接口
	private static final String HTTP_GET_VERSION_NUMBER_URL = Constants.WEATHER_SERVER + "/app/version.xml";
	private Context mContext;
	// 客户端当前版本号
	private int mCurVersionNum;
	// 服务器回传的最新版本号
	private String mVersionFromServerXml;
	private String mDownloadUrlFromServer;
	private ProgressDialog mProgressDialog;
	
	public UpdateVersion(Context context) {
		mContext = context;
		OnsiteLog.d(TAG, "UpdateVersion construct");
	}
	
	/**
	 * Without a network connection it returns before reading the installed version, so no request
	 * is made and no dialog appears.
	 */
	public void checkVersion() {
		OnsiteLog.d(TAG, "checkVersion");
		// 获取客户端当前版本号
		if (Utils.checkNwConnected(mContext)){
			mCurVersionNum = Utils.getCurrentVersion(mContext);
		} else {
			return;
		}
		OnsiteLog.d(TAG, "checkVersion current Version = " + mCurVersionNum);
		
		// 访问网络下载XML到OBJECT.和服务器版本比较
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// httpGet starts from an empty string and returns it on a non-200 response or any
				// exception, so this early return covers all failed fetches.
				String reqVersion = httpGet(HTTP_GET_VERSION_NUMBER_URL, "");
				OnsiteLog.d(TAG, "checkVersion HTTP reqVersion = " + reqVersion);
				if (reqVersion == null || "".equals(reqVersion)){
					return;
				}
				try {
					parseXmlData(reqVersion);
					if (mVersionFromServerXml == null || "".equals(mVersionFromServerXml)){
						return;
					}
					OnsiteLog.d(TAG, "HTTP strVersion = " + mVersionFromServerXml);
					// A non-integer version such as "1.2" throws NumberFormatException, which the
					// catch below swallows, so no dialog is shown.
					int intReqV = Integer.parseInt(mVersionFromServerXml);
					OnsiteLog.d(TAG, "HTTP reqVersion parseInt = " + intReqV);
					// For example, server "12" against installed 11 posts the alert. Server "11"
					// against 11, or a missing download_url, does nothing.
					if (intReqV > mCurVersionNum && mDownloadUrlFromServer != null && !"".equals(mDownloadUrlFromServer)) {
						OnsiteLog.d(TAG, "HTTP reqVersion to do download new apk ");
						// The dialog is shown from the handler rather than this worker. A Handler
						// built with the no-argument constructor runs on the looper of the thread
						// that created this object.
						Message msg = handler.obtainMessage();
						msg.what = UPDATE_ALERT;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.what;
			OnsiteLog.d(TAG, "handleMessage TYPE = " + type);
			switch (type) {
			case UPDATE_ALERT:
				// The bracketed number is mCurVersionNum, the installed version, not the server's
				// version.
				DialogUtils.showCombDialog(mContext, null,
						mContext.getString(R.string.update_version_confirm_msg) + "[ " + mCurVersionNum + " ]",
						mContext.getString(R.string.update_version_upgrade),
						mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								OnsiteLog.d(TAG, "go to download apk");
								dialog.dismiss();
								// The progress dialog is created here on the handler's thread
								// before the worker starts, so downloadApk has a live dialog to
								// update.
								mProgressDialog = DialogUtils.showProgressDialogHoriz(
										mContext,
										mContext.getString(R.string.update_version_upgrading),
										false, null, null);
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											downloadApk(mContext,
													mDownloadUrlFromServer, mProgressDialog);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}).start();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only dismisses the dialog; nothing is downloaded and no
								// file is touched.
								OnsiteLog.d(TAG, "go to download apk");
								dialog.dismiss();

							}
						});
				break;
			}
		};
	};
	
	
	/**
	 * 下载APK
	 */
	public static File downloadApk(Context context, String apkPath, ProgressDialog progressDialog) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		BufferedInputStream in = null;
		HttpURLConnection conn = null;

		try {
			OnsiteLog.d(TAG, "download apk begin ");
			URL url = new URL(apkPath);
			// The multi-argument URI constructor percent-quotes illegal characters in the path and
			// query. For example, "/a b.apk" becomes "/a%20b.apk", which new URL alone would pass
			// through unquoted.
			URL realUrl = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null).toURL();
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			int resp = conn.getResponseCode();
			OnsiteLog.d(TAG, "http resp code = " + resp);
			// On a non-200 reply the dialog is closed and null is returned before any file is
			// created.
			if (resp != HttpURLConnection.HTTP_OK) {
				progressDialog.dismiss();
				return null;
			}

			int fileSize = conn.getContentLength();
			// The maximum is the byte length, so progress below counts bytes. A 2,048,000-byte
			// file ends with progress at 2,048,000.
			progressDialog.setMax(fileSize);

			inputStream = conn.getInputStream();// 获取自服务器的输入流
			File file = new File(LOCAL_TEMP_APK_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}

			OnsiteLog.d(TAG, "download apk save to local path ");

			// FileOutputStream truncates any earlier download at this path, so stale bytes never
			// remain after a shorter file.
			outputStream = new FileOutputStream(file);
			in = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024];

			int count = 0;
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				count += len;
				// count is cumulative: after three full 1024-byte reads it is 3072.
				progressDialog.setProgress(count);
			}

			// Streams are closed before installing so the file is fully written when the installer
			// reads it. The finally block closes them again.
			outputStream.close();
			in.close();
			inputStream.close();

			// 下载完成，安装
			OnsiteLog.d(TAG, "to do install apk ");
			progressDialog.dismiss();
			installAPK(context, file);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure dismisses the dialog and falls through to return null.
			progressDialog.dismiss();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
				if (in != null)
					in.close();
				if (inputStream != null)
					inputStream.close();
				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 安装APK
	 */
	private static void installAPK(Context context, File apkfile) {
		OnsiteLog.d(TAG, "installAPK file path: " + LOCAL_TEMP_APK_NAME);
		Intent localIntent = new Intent(Intent.ACTION_VIEW);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The URI is built from LOCAL_TEMP_APK_NAME, the same file downloadApk just wrote, not
		// from apkfile.
		localIntent.setDataAndType(Uri.parse("file://" + LOCAL_TEMP_APK_NAME), "application/vnd.android.package-archive");
		context.startActivity(localIntent);
	}
	
	/**
	 * 删除更新的文件
	 */
	public static void deleteTempApk(Context context) {
		String tempSavepath = LOCAL_TEMP_APK_NAME;
		if (!isSdcard()) {
			// When external storage is not mounted, it targets a file of the same name in the
			// app's data directory. The cast requires the context to be an Activity, or it throws
			// ClassCastException.
			tempSavepath = "/data/data/" + ((Activity) context).getApplication().getPackageName() + "/biantian_update.apk";
		}
		OnsiteLog.i(TAG, "The TempFile(" + tempSavepath + ") was deleted.");
		File myFile = new File(tempSavepath);
		if (myFile.exists()) {
			myFile.delete();
		}
	}
	
	/**
	 * 判断是否有SD卡
	 */
	public static boolean isSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
	}
	
	/**
	 * 请求Http服务器
	 */
	private String httpGet(String url, String params) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		BufferedReader br = null;
		String result = "";
		try {
			URL httpUrl = new URL(url);
			URL realUrl = new URI(httpUrl.getProtocol(), null, httpUrl.getHost(), httpUrl.getPort(), httpUrl.getPath(), httpUrl.getQuery(), null).toURL();
			conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			// 24 * 60 * 60 = 86400 seconds, so the response may be cached for one day.
			conn.addRequestProperty("Cache-Control", "max-age=" + 24 * 60 * 60);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// 建立实际连接
			conn.connect();
			int resp = conn.getResponseCode();
			OnsiteLog.d(TAG, conn.getResponseMessage());
			OnsiteLog.d(TAG, "httpGet resp code =" +  conn.getResponseCode());
			if (resp != HttpURLConnection.HTTP_OK) {
				return result;
			}
			inputStream = conn.getInputStream();
			// 定义 BufferedReader输入流来读取URL的响应
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line breaks, so "<a>\n<b>" becomes "<a><b>". The pull parser
				// still reads this as the same XML.
				result += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					// 关闭远程连接
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 解析响应的XML
	 */
	private void parseXmlData(String str) throws Exception {
		OnsiteLog.d(TAG, "parseXmlData entry");
		XmlPullParser pullParse = Xml.newPullParser();
		pullParse.setInput(new StringReader(str));
		int event = pullParse.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_TAG:
				if (XML_SERVER_CONFIG_VERSION_TAG.equals(pullParse.getName())) {
					mVersionFromServerXml = pullParse.nextText();
				} else if (XML_SERVER_CONFIG_DOWNLOAD_URL_TAG.equals(pullParse
						.getName())) {
					mDownloadUrlFromServer = pullParse.nextText();
				}

				break;
			}
			// The loop advances only here, and it ends at END_DOCUMENT. Malformed XML throws out
			// to checkVersion's catch.
			event = pullParse.next();
		}
		OnsiteLog.d(TAG, "parseXmlData mVersionFromServerXml = " + mVersionFromServerXml
				+ ",\nmDownloadUrlFromServer = " + mDownloadUrlFromServer);
	}

}
