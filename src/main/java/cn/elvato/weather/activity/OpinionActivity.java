/*
 * Lets the user type feedback and post it to the feedback URL, and remembers the last text sent in
 * shared preferences, so it is refilled on the next visit and not sent again. Submit trims the
 * input, rejects empty text, and skips text equal to mLastSubmitContent. Otherwise it starts a
 * thread that posts the URL-encoded Appid and content and parses the reply. On success a toast is
 * shown. On failure, the UI thread clears the remembered text and the stored preference, so the
 * same text can be sent again.
 */
package cn.elvato.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.SharePreferManage;
import cn.elvato.weather.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OpinionActivity extends Activity {

	private ImageView mIvBack;
	private Button mBtnSubmit;
	private Context mContext;

	private EditText mEdtOpinion;
	private String mLastSubmitContent;

	/**
	 * Written on the posting thread and read there again right after.
	 */
	private String mHttpRs = "";

	private static final String TAG = OpinionActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setNoTitle(this);
		mContext = this;
		setContentView(R.layout.settings_opinion);

		mIvBack = (ImageView) findViewById(R.id.settings_opinion_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnSubmit = (Button) findViewById(R.id.settings_btn_opinion_submit);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputText = mEdtOpinion.getText().toString();
				// "".contains(x) is true only when x is empty, so this rejects empty and
				// whitespace-only input.
				if (inputText != null && (!"".contains(inputText.trim()))) {
					OnsiteLog.d(TAG, "onClick submit inputText = " + inputText);
					String submitContent = inputText.trim();
					// Identical trimmed text is not resent. The last content is stored before the
					// server replies, so it is not sent twice while a post is under way; a failed
					// post clears it again.
					if (!submitContent.equals(mLastSubmitContent)) { 
						submitDataToServer(submitContent);
						mLastSubmitContent = submitContent;
						SharePreferManage.saveStringV(
								SharePreferManage.getPrference(mContext,
										SharePreferManage.DB_SAVE_OPINION_INFO),
								SharePreferManage.KEY_SAVE_OPINION_INFO,
								submitContent);
					} else { 
						Toast.makeText(
								mContext,
								mContext.getString(R.string.setting_text_already_submit),
								Toast.LENGTH_SHORT).show();
					}
					
					// The behaviour event is logged for new and repeated submissions, but not for
					// empty input.
					Utils.addUserBehavior(getString(R.string.function_page_settings_opinition),
							getString(R.string.function_event_submit));
				} else { 
					Toast.makeText(mContext,
							mContext.getString(R.string.setting_pls_inputtxt),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Loaded after the listeners are set; the submit listener only runs on a click after
		// onCreate returns, so mEdtOpinion and this value are set by then.
		mLastSubmitContent = SharePreferManage.getStringV(
				SharePreferManage.getPrference(mContext,
						SharePreferManage.DB_SAVE_OPINION_INFO),
				SharePreferManage.KEY_SAVE_OPINION_INFO);
		mEdtOpinion = (EditText) findViewById(R.id.setting_opinion_edit);
		mEdtOpinion.setText(mLastSubmitContent);
	}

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

	private void submitDataToServer(String content) {
		String params = "";
		try {// params Appid="***"&content="****"
			// Both values are encoded as UTF-8. If encoding fails, params stays empty and the
			// check below skips the post.
			params = "Appid="+ URLEncoder.encode("YOUR_APP_ID", "UTF-8")+ "&content="+ URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		OnsiteLog.d(TAG, "submitDataToServer entry params = " + params);
		if (!"".equals(params)) {
			final String reqParams = params;
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHttpRs = Utils.httpPost(Constants.SERVER_URL_SETTING_FEEDBACK,
							reqParams);

					OnsiteLog.d(TAG, "submitDataToServer result = " + mHttpRs);
					// On a null reply neither toast appears, and the remembered text stays, so the
					// same text is still treated as already sent.
					if (mHttpRs != null) {
						boolean parseResult = Utils
								.parseServerJsonRs(mHttpRs);
						if (parseResult) { // submit success, notify user
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.setting_text_submit_success),
											Toast.LENGTH_SHORT).show();
								}
							});
						} else { // submit failed, prompt user
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Runs on the UI thread, the same thread as the submit handler
									// that reads mLastSubmitContent.
									mLastSubmitContent = null;
									SharePreferManage.clearData(SharePreferManage.getPrference(mContext, SharePreferManage.DB_SAVE_OPINION_INFO));
									Toast.makeText(
											mContext,
											mContext.getString(R.string.setting_text_submit_failed),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}).start();
		}
	}
    
}
