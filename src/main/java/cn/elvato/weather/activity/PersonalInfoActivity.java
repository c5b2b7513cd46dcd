/*
 * Lets the user edit a profile (nickname, birth date, one of twelve star buttons, sex and one of
 * six work-environment codes), then stores it locally and posts it to a server. onCreate wires the
 * back and save buttons and sets default selections. It then calls initUI, which binds the views
 * and listeners, and initLocData, which restores any saved '@'-joined record into the views. The
 * listeners keep three selection fields current, and the save handler reads them. That handler
 * builds a form-encoded body and the '@' record, writes the preference, and posts on a worker
 * thread; parseJsonRs turns the JSON reply into a toast on the UI thread.
 */
package cn.elvato.weather.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;
import cn.elvato.weather.utils.DialogUtils;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.SharePreferManage;
import cn.elvato.weather.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity {

    private static final String TAG = PersonalInfoActivity.class.getSimpleName();

    /**
     * Separator for the five-field local record, in the order name, birthday, star, sex, work
     * environment. initLocData also writes this character literally into its split regex, so
     * changing the constant alone would break reading old and new records back.
     */
    private static final String SAVE_INFO_SIGNAL = "@";

    /**
     * Index i matches the i-th work-environment button in the order L1_0, L1_1, L2_0, L2_1, L3_0,
     * L3_1. The chosen code is posted as WorkScene and stored locally, and initLocData maps it
     * back to a button through the same indexes.
     */
    private static final int ENV_VALUE_SEND_SERVER[] = {101, 102, 103, 104, 201, 202};

    private ImageView mIvBack;// 返回按钮
    private Button mBtnSave;// 保存按钮

    // personal layout
    private EditText mEtName, mEtADate;
    /**
     * Star and work-environment selection is driven by per-button click listeners rather than by
     * these groups, while mRgSex uses a group change listener.
     */
    private RadioGroup mRgStar, mRgSex, mRgWorkEnv;
    private RadioButton rbStartL1_0, rbStartL1_1, rbStartL1_2, rbStartL1_3,
                        rbStartL2_0, rbStartL2_1, rbStartL2_2, rbStartL2_3,
                        rbStartL3_0, rbStartL3_1, rbStartL3_2, rbStartL3_3;
    private RadioButton rbMale, rbFemale;
    private RadioButton rbWorkEnvL1_0, rbWorkEnvL1_1, rbWorkEnvL2_0,
            rbWorkEnvL2_1, rbWorkEnvL3_0, rbWorkEnvL3_1;

    /**
     * Holds 1 when the male button is checked and 0 otherwise. The mRgSex listener writes it,
     * including when initLocData checks a button programmatically.
     */
    private int mSelectedSexContent;// 性别
    /**
     * Holds the trimmed label of the checked star button, not an id, so the posted and stored
     * value follows the displayed text; its default comes from a string resource in onCreate.
     */
    private String mSelectedStarContent;// 星座
    /**
     * Always one of the ENV_VALUE_SEND_SERVER codes when set by the work-environment listener; a
     * restored record may hold any integer.
     */
    private int mSelectedWorkEnvContent;// 办公环境

    /**
     * Prevents overlapping submissions. It is set on the UI thread when a post starts and cleared
     * on the worker thread after the reply is handled, so save taps in between only show the
     * "submitting" toast.
     */
    private boolean mIsSubmittingToServer;// 正在提交到服务器

    /**
     * Assigned in onCreate before any listener, preference access or worker-thread toast uses it.
     */
    private Context mContext;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setNoTitle(this);

        mContext = this;

        setContentView(R.layout.settings_personal);

        // back
        mIvBack = (ImageView) findViewById(R.id.settings_pback);
        mIvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without saving, so edits not yet saved are discarded.
                finish();
            }
        });

        // save
        mBtnSave = (Button) findViewById(R.id.settings_btn_psave);
        mBtnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // submit data to server
                if (!mIsSubmittingToServer) {
                    mIsSubmittingToServer = true;

                    // If building the body throws, for example during encoding, this empty string
                    // remains and the worker thread still posts it; the local save later in the
                    // try block is then skipped too.
                    String httpPostParams = "";
                    String userName = mEtName.getText().toString().trim();
                    String userBir = mEtADate.getText().toString().trim();
                    try {
                        // name
                        StringBuffer httpPost = new StringBuffer();
                        // The body is application/x-www-form-urlencoded. Name and star are
                        // URL-encoded as UTF-8 because they can hold arbitrary text, while the
                        // birthday and the two integer codes are appended as they are.
                        httpPost.append("Appid=" + "YOUR_APP_ID");
                        httpPost.append("&nickName=");
                        httpPost.append(URLEncoder.encode(userName, "UTF-8"));

                        // birthday
                        httpPost.append("&BirthYear=");
                        httpPost.append(userBir);

                        // star
                        httpPost.append("&Constellation=");
                        httpPost.append(URLEncoder.encode(mSelectedStarContent,
                                "UTF-8"));

                        // sex
                        httpPost.append("&Gender=");
                        httpPost.append(mSelectedSexContent);

                        // work environment
                        httpPost.append("&WorkScene=");
                        httpPost.append(mSelectedWorkEnvContent);

                        httpPostParams = httpPost.toString();
                        OnsiteLog.d(TAG,
                                "SAVE user info to server httpPostParams = " + httpPostParams);

                        // save local
                        StringBuffer saveInfo = new StringBuffer();
                        saveInfo.append(userName);
                        saveInfo.append(SAVE_INFO_SIGNAL);
                        saveInfo.append(userBir);
                        saveInfo.append(SAVE_INFO_SIGNAL);
                        saveInfo.append(mSelectedStarContent);
                        saveInfo.append(SAVE_INFO_SIGNAL);
                        saveInfo.append(mSelectedSexContent);
                        saveInfo.append(SAVE_INFO_SIGNAL);
                        saveInfo.append(mSelectedWorkEnvContent);
                        String locSave = saveInfo.toString();

                        SharedPreferences sp = SharePreferManage.getPrference(mContext, SharePreferManage.DB_SAVE_PERSONAL_INFO);
                        SharePreferManage.saveStringV(sp, SharePreferManage.KEY_SAVE_PERSONAL_INFO, locSave);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The anonymous Runnable can only capture final locals, and httpPostParams is
                    // reassigned above, hence this final copy.
                    final String tempPostParams = httpPostParams;
                    // The post runs on a new thread so the UI thread is not blocked while waiting
                    // for the server reply.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String httpRs = Utils.httpPost(
                                    Constants.SERVER_URL_SETTING_USER_INFO, tempPostParams);

                            OnsiteLog
                                    .d(TAG,
                                            "SAVE user info to server httpRs = "
                                                    + httpRs);

                            // A null or empty reply counts as failure; otherwise the trimmed text
                            // goes to parseJsonRs, which picks the toast.
                            if (httpRs != null && !"".equals(httpRs)) {
                                parseJsonRs(httpRs.trim());
                            } else {
                                // This code runs on the worker thread, so the toast is posted to
                                // the UI thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                mContext,
                                                mContext.getString(R.string.setting_text_submit_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            // Cleared only after the reply has been handled, so a new save can
                            // start only once this one has finished.
                            mIsSubmittingToServer = false;
                        }
                    }).start();
                } else {
                    // Reached when a save is tapped while a post is still pending; nothing is sent
                    // or stored.
                    Toast.makeText(mContext,
                            mContext.getString(R.string.setting_text_submitting),
                            Toast.LENGTH_SHORT).show();
                }

                // 添加用户行为
                Utils.addUserBehavior(
                        getString(R.string.function_page_settings),
                        getString(R.string.function_event_save));
            }
        });

        // defaults, replaced by the locally saved data if there is any
        mSelectedStarContent = getString(R.string.setting_personal_start_sp);
        // These defaults are set before initUI and initLocData so that a restored record
        // overwrites them. Value 1 matches the male branch of the sex listener.
        mSelectedSexContent = 1;
        mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[0];

        /**
         * 初始化数据
         */
        initUI();
        // Must follow initUI, because it fills the views found there and relies on the mRgSex
        // listener already being attached to update mSelectedSexContent.
        initLocData();
    }

    private void initUI() {
        // name
        mEtName = (EditText) findViewById(R.id.settings_pname_input);

        // 生日
        mEtADate = (EditText) findViewById(R.id.settings_pdate_input);

        // 隐藏软键盘
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Tapping the birthday field opens a date picker instead of relying on typed input.
        mEtADate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OnsiteLog.d(TAG, "mEtADate onClick ");
                // The birthday field opens a date picker on tap, so the soft keyboard that the
                // tap brought up is hidden for it.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                DialogUtils.showDateDialog(PersonalInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                                OnsiteLog.d(TAG,
                                        "showDatePickerDialog get date");
                                StringBuffer sb = new StringBuffer();

                                // DatePicker months are zero-based, hence the +1, and %02d pads to
                                // two digits. Example: year 1990, month index 4, day 3 gives
                                // "1990-05-03".
                                sb.append(String.format("%d-%02d-%02d", view
                                        .getYear(), view.getMonth() + 1, view
                                        .getDayOfMonth()));

                                mEtADate.setText(sb.toString());
                                mEtADate.requestFocus();
                            }
                        });

            }
        });

        // star,l1-12
        mRgStar = (RadioGroup) findViewById(R.id.settings_pstart_radio);
        // Twelve star buttons in three rows share one click listener, which keeps exactly one of
        // them checked.
        rbStartL1_0 = (RadioButton) findViewById(R.id.setting_pstart_l1_radio0);
        rbStartL1_1 = (RadioButton) findViewById(R.id.setting_pstart_l1_radio1);
        rbStartL1_2 = (RadioButton) findViewById(R.id.setting_pstart_l1_radio2);
        rbStartL1_3 = (RadioButton) findViewById(R.id.setting_pstart_l1_radio3);
        rbStartL2_0 = (RadioButton) findViewById(R.id.setting_pstart_l2_radio0);
        rbStartL2_1 = (RadioButton) findViewById(R.id.setting_pstart_l2_radio1);
        rbStartL2_2 = (RadioButton) findViewById(R.id.setting_pstart_l2_radio2);
        rbStartL2_3 = (RadioButton) findViewById(R.id.setting_pstart_l2_radio3);
        rbStartL3_0 = (RadioButton) findViewById(R.id.setting_pstart_l3_radio0);
        rbStartL3_1 = (RadioButton) findViewById(R.id.setting_pstart_l3_radio1);
        rbStartL3_2 = (RadioButton) findViewById(R.id.setting_pstart_l3_radio2);
        rbStartL3_3 = (RadioButton) findViewById(R.id.setting_pstart_l3_radio3);
        rbStartL1_0.setOnClickListener(startRadioButtonListener);
        rbStartL1_1.setOnClickListener(startRadioButtonListener);
        rbStartL1_2.setOnClickListener(startRadioButtonListener);
        rbStartL1_3.setOnClickListener(startRadioButtonListener);
        rbStartL2_0.setOnClickListener(startRadioButtonListener);
        rbStartL2_1.setOnClickListener(startRadioButtonListener);
        rbStartL2_2.setOnClickListener(startRadioButtonListener);
        rbStartL2_3.setOnClickListener(startRadioButtonListener);
        rbStartL3_0.setOnClickListener(startRadioButtonListener);
        rbStartL3_1.setOnClickListener(startRadioButtonListener);
        rbStartL3_2.setOnClickListener(startRadioButtonListener);
        rbStartL3_3.setOnClickListener(startRadioButtonListener);

        // sex
        mRgSex = (RadioGroup) findViewById(R.id.settings_psex_radio);
        rbMale = (RadioButton) findViewById(R.id.settings_psex_radio_male);
        rbFemale = (RadioButton) findViewById(R.id.settings_psex_radio_female);
        // Any check id other than the male button, including -1 when the group is cleared, yields
        // 0.
        mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkID) {
                if (checkID == R.id.settings_psex_radio_male) {
                    mSelectedSexContent = 1;
                } else {
                    mSelectedSexContent = 0;
                }
                OnsiteLog.d(TAG, "mRgSex onCheckedChanged rgID = "
                        + rg.getId() + ",checkID = " + checkID
                        + ",mSelectedSexContent = " + mSelectedSexContent);
            }
        });

        // work environment
        mRgWorkEnv = (RadioGroup) findViewById(R.id.setting_pworkenv_radio);
        // The layout ids end in radio1/radio2 while the fields end in _0/_1; the work-environment
        // listener switches on these ids.
        rbWorkEnvL1_0 = (RadioButton) findViewById(R.id.setting_pworkenv_l1_radio1);
        rbWorkEnvL1_1 = (RadioButton) findViewById(R.id.setting_pworkenv_l1_radio2);
        rbWorkEnvL2_0 = (RadioButton) findViewById(R.id.setting_pworkenv_l2_radio1);
        rbWorkEnvL2_1 = (RadioButton) findViewById(R.id.setting_pworkenv_l2_radio2);
        rbWorkEnvL3_0 = (RadioButton) findViewById(R.id.setting_pworkenv_l3_radio1);
        rbWorkEnvL3_1 = (RadioButton) findViewById(R.id.setting_pworkenv_l3_radio2);
        rbWorkEnvL1_0.setOnClickListener(workEvnRadioButtonListener);
        rbWorkEnvL1_1.setOnClickListener(workEvnRadioButtonListener);
        rbWorkEnvL2_0.setOnClickListener(workEvnRadioButtonListener);
        rbWorkEnvL2_1.setOnClickListener(workEvnRadioButtonListener);
        rbWorkEnvL3_0.setOnClickListener(workEvnRadioButtonListener);
        rbWorkEnvL3_1.setOnClickListener(workEvnRadioButtonListener);
    }

    /**
     * Reads the saved record and pushes it into the views and selection fields. It returns the
     * split fields, or null when there is no '@' record; onCreate ignores the result.
     */
    private String[] initLocData() {
        String[] iniData = null;

        String locInfo = null;
        SharedPreferences sp = SharePreferManage.getPrference(mContext, SharePreferManage.DB_SAVE_PERSONAL_INFO);
        locInfo = SharePreferManage.getStringV(sp, SharePreferManage.KEY_SAVE_PERSONAL_INFO);

        OnsiteLog.d(TAG, "getLocInfo locInfo = " + locInfo);

        // A missing or empty record takes the default branch at the bottom.
        if (locInfo != null && !"".equals(locInfo)) {
            // A non-empty record without '@' is ignored entirely: the onCreate defaults stay and
            // no star or environment button is checked.
            if (locInfo.contains(SAVE_INFO_SIGNAL)) {
                // Only the last four SAVE_INFO_SIGNAL "@" separate fields (a split point is followed
                // by at most three more), so a name that contains "@" stays whole.
                iniData = locInfo.split("@(?=[^@]*(@[^@]*){0,3}$)");
                // Five fields are required. "Li@Wei@1990-05-03@S@1@101" splits into "Li@Wei",
                // "1990-05-03", "S", "1", "101", because the first '@' is followed by four more.
                // An empty birthday, as in "Li@@S@1@101", still gives five fields, since split
                // keeps empty fields in the middle.
                if (iniData != null && iniData.length > 4) {
                    mEtName.setText(iniData[0]);
                    mEtADate.setText(iniData[1]);
                    try {
                        OnsiteLog.d(TAG,
                                "iniData[2] = " + iniData[2] + ",iniData[3] = "
                                        + iniData[3] + ",iniData[4] = "
                                        + iniData[4]);

                        // star
                        String starName = iniData[2];
                        // Assigned directly because setChecked does not fire the click listener. A
                        // name matching no button is still kept here, but then no star button is
                        // checked.
                        mSelectedStarContent = starName;
                        if (starName.equals(rbStartL1_0.getText().toString().trim())) {
                            rbStartL1_0.setChecked(true);
                        } else if (starName.equals(rbStartL1_1.getText().toString().trim())) {
                            rbStartL1_1.setChecked(true);
                        } else if (starName.equals(rbStartL1_2.getText().toString().trim())) {
                            rbStartL1_2.setChecked(true);
                        } else if (starName.equals(rbStartL1_3.getText().toString().trim())) {
                            rbStartL1_3.setChecked(true);
                        } else if (starName.equals(rbStartL2_0.getText().toString().trim())) {
                            rbStartL2_0.setChecked(true);
                        } else if (starName.equals(rbStartL2_1.getText().toString().trim())) {
                            rbStartL2_1.setChecked(true);
                        } else if (starName.equals(rbStartL2_2.getText().toString().trim())) {
                            rbStartL2_2.setChecked(true);
                        } else if (starName.equals(rbStartL2_3.getText().toString().trim())) {
                            rbStartL2_3.setChecked(true);
                        } else if (starName.equals(rbStartL3_0.getText().toString().trim())) {
                            rbStartL3_0.setChecked(true);
                        } else if (starName.equals(rbStartL3_1.getText().toString().trim())) {
                            rbStartL3_1.setChecked(true);
                        } else if (starName.equals(rbStartL3_2.getText().toString().trim())) {
                            rbStartL3_2.setChecked(true);
                        } else if (starName.equals(rbStartL3_3.getText().toString().trim())) {
                            rbStartL3_3.setChecked(true);
                        }

                        // sex
                        String sex = iniData[3];
                        // A non-numeric value throws and is caught below; the work environment is
                        // then not restored, although the star already was.
                        int choSex = Integer.parseInt(sex);
                        // Checking a sex button fires the mRgSex change listener, which sets
                        // mSelectedSexContent to match.
                        if (choSex == 1) {
                            rbMale.setChecked(true);
                        } else {
                            rbFemale.setChecked(true);
                        }

                        // work environments
                        String workEnvId = iniData[4];
                        int choWorkEvnId = Integer.parseInt(workEnvId);
                        OnsiteLog.d(TAG, "choWorkEvnId = " + choWorkEvnId);
                        // Assigned directly, as with the star; a code not in the table checks no
                        // button but is still posted on the next save.
                        mSelectedWorkEnvContent = choWorkEvnId;
                        if (choWorkEvnId == ENV_VALUE_SEND_SERVER[0]) {
                            rbWorkEnvL1_0.setChecked(true);
                        } else if (choWorkEvnId == ENV_VALUE_SEND_SERVER[1]) {
                            rbWorkEnvL1_1.setChecked(true);
                        } else if (choWorkEvnId == ENV_VALUE_SEND_SERVER[2]) {
                            rbWorkEnvL2_0.setChecked(true);
                        } else if (choWorkEvnId == ENV_VALUE_SEND_SERVER[3]) {
                            rbWorkEnvL2_1.setChecked(true);
                        } else if (choWorkEvnId == ENV_VALUE_SEND_SERVER[4]) {
                            rbWorkEnvL3_0.setChecked(true);
                        } else if (choWorkEvnId == ENV_VALUE_SEND_SERVER[5]) {
                            rbWorkEnvL3_1.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else { // default
            // setChecked does not run the click listeners, so the selection fields keep the
            // onCreate defaults. No sex button is checked here, and mSelectedSexContent stays 1.
            rbStartL1_0.setChecked(true);
            rbWorkEnvL1_0.setChecked(true);
        }

        return iniData;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // This and the following lifecycle overrides only call the superclass and add no behavior.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 解析更新个人数据的返回信息
     *
     * @param jsonRs
     */
    private void parseJsonRs(String jsonRs) {
        // Called on the worker thread, which is why each toast is posted through runOnUiThread.
        try {
            JSONObject jsonObj = new JSONObject(jsonRs);
            // RT equal to 0 means failure; any other integer shows the success toast.
            int resultType = jsonObj.getInt("RT");
            // The value is discarded, but getString throws JSONException when TP is missing or
            // null, so such a reply shows no toast.
            jsonObj.getString("TP");

            if (resultType == 0) {
                OnsiteLog.d(TAG, "submitDataToServer failed");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.setting_text_submit_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                OnsiteLog.d(TAG, "submitDataToServer successfully");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.setting_text_submit_success),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace and shows no toast; the caller still clears
            // the submitting flag afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Handles every star button. It unchecks all twelve and checks the tapped one, so exactly one
     * stays checked across the three rows. It then stores that button's label as the selected
     * star.
     */
    private OnClickListener startRadioButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            OnsiteLog.d(TAG, "mRgStar onCheckedChanged rgID = " + v.getId());

            rbStartL1_0.setChecked(false);
            rbStartL1_1.setChecked(false);
            rbStartL1_2.setChecked(false);
            rbStartL1_3.setChecked(false);
            rbStartL2_0.setChecked(false);
            rbStartL2_1.setChecked(false);
            rbStartL2_2.setChecked(false);
            rbStartL2_3.setChecked(false);
            rbStartL3_0.setChecked(false);
            rbStartL3_1.setChecked(false);
            rbStartL3_2.setChecked(false);
            rbStartL3_3.setChecked(false);

            // The cast holds because initUI attaches this listener only to the twelve star
            // RadioButtons.
            RadioButton checkStart = (RadioButton) v;
            checkStart.setChecked(true);

            // Trimmed so the value compares equal with the trimmed labels that initLocData matches
            // against on restore.
            mSelectedStarContent = checkStart.getText().toString().trim();

            OnsiteLog.d(TAG, "mRgStar onCheckedChanged checkID = "
                    + checkStart.getId() + ",mSelectedStarText = "
                    + mSelectedStarContent);
        }
    };

    /**
     * Uses the same uncheck-all-then-check pattern for the six work-environment buttons, then maps
     * the tapped id to its server code.
     */
    private OnClickListener workEvnRadioButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            rbWorkEnvL1_0.setChecked(false);
            rbWorkEnvL1_1.setChecked(false);
            rbWorkEnvL2_0.setChecked(false);
            rbWorkEnvL2_1.setChecked(false);
            rbWorkEnvL3_0.setChecked(false);
            rbWorkEnvL3_1.setChecked(false);

            RadioButton checkWE = (RadioButton) v;
            checkWE.setChecked(true);

            // An id not listed here would leave the previous code, but initUI attaches this
            // listener only to these six buttons.
            switch (v.getId()) {
            case R.id.setting_pworkenv_l1_radio1:
                mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[0];
                break;
            case R.id.setting_pworkenv_l1_radio2:
                mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[1];
                break;
            case R.id.setting_pworkenv_l2_radio1:
                mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[2];
                break;
            case R.id.setting_pworkenv_l2_radio2:
                mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[3];
                break;
            case R.id.setting_pworkenv_l3_radio1:
                mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[4];
                break;
            case R.id.setting_pworkenv_l3_radio2:
                mSelectedWorkEnvContent = ENV_VALUE_SEND_SERVER[5];
                break;
            }

            OnsiteLog
                    .d(TAG,
                            "mRgStar onCheckedChanged checkID = "
                                    + checkWE.getId()
                                    + ",mSelectedWorkEnvContent = "
                                    + mSelectedWorkEnvContent);
        }
    };
}
