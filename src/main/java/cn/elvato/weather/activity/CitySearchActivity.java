/*
 * Lets the user add a city to the weather city list in one of three ways: typing a name and
 * picking a database match, tapping one of the fixed popular-city labels, or tapping the location
 * controls to resolve the current city. Each way is first gated by checkAddCityLimited and ends in
 * actionAddCity. That method cuts the name with filterCityName, maps it to an ID with
 * Utils.readCityId and, if the ID is not yet in WeatherQueryManage's list, broadcasts it on
 * Constants.INTENT_BROADCAST_CITYLIST before finishing. onCreate runs initDB before the first
 * query, because the name load and every later search read through the shared mSQLDb connection.
 * Location results come back through mLocResultCallback. Its listener is registered in onResume
 * and unregistered in onPause, and onStop stops the location service.
 */
package cn.elvato.weather.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvato.weather.Constants;
import cn.elvato.weather.R;
import cn.elvato.weather.WeatherQueryManage;
import cn.elvato.weather.search.DBManager;
import cn.elvato.weather.search.LocationBDImp;
import cn.elvato.weather.search.SearchCityBean;
import cn.elvato.weather.utils.DialogUtils;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.Utils;

import java.util.List;

/**
 * 添加城市的界面
 */
public class CitySearchActivity extends Activity {
    private static final String TAG = CitySearchActivity.class.getSimpleName();
    /**
     * Result codes from LocationBDImp that setLocCity treats as a successful fix. Any other code
     * shows the location-failed toast instead of adding a city.
     */
    private static final int LOC_CB_RS_TYPE_SUCCESS_61 = 61;
    private static final int LOC_CB_RS_TYPE_SUCCESS_161 = 161;
    private static final int LOC_CB_RS_TYPE_SUCCESS_65 = 65;
    private static final int LOC_CB_RS_TYPE_SUCCESS_66 = 66;
    public static String sCityIdData = null;
    private EditText mEtSearchCity = null;
    private ImageView mIvBack = null;
    private ImageView mIvLocIcon = null;
    private TextView mTxCityLoc = null;
    private TextView mTxCityBj = null;
    private TextView mTxCityCc = null;
    private TextView mTxCityDg = null;
    private TextView mTxCityDl = null;
    private TextView mTxCityFs = null;
    private TextView mTxCityGz = null;
    private TextView mTxCityHeb = null;
    private TextView mTxCityHf = null;
    private TextView mTxCityHz = null;
    private TextView mTxCityKm = null;
    private TextView mTxCityNc = null;
    private TextView mTxCityQd = null;
    private TextView mTxCityQqhes = null;
    private TextView mTxCityQy = null;
    private TextView mTxCitySh = null;
    private TextView mTxCitySt = null;
    private TextView mTxCitySz = null;
    private TextView mTxCityWlmq = null;
    private TextView mTxCityXm = null;
    private TextView mTxCityJn = null;
    private ListView mSearchListResult = null;
    private SQLiteDatabase mSQLDb = null;
    /**
     * Loaded once in onCreate. While non-null, it is replaced by the result list of every search,
     * and that same list becomes the adapter's data.
     */
    private List<SearchCityBean> mCityNames = null;
    private SearchCityResultAdapter mSearchCityResultAdapter;
    /**
     * Text seen by the previous onTextChanged call. An edit that empties the box uses it to close
     * the result list only when the box held text before.
     */
    private String mLastInputText = null;
    /**
     * Progress dialog shown while locating. It is null when none is up, which lets repeated taps
     * on the location controls reuse one dialog instead of stacking new ones.
     */
    private Dialog mDialogLocAction = null;
    private LocationBDImp mLocationBDImp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setNoTitle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citysearch_page);
        initUIComps();
        // Must come before the name load on the next line, which queries through the mSQLDb that
        // initDB opens.
        initDB();
        mCityNames = DBManager.getCityNamesFromDB(mSQLDb);
        mLocationBDImp = new LocationBDImp(this, mLocResultCallback);
    }

    private void initUIComps() {
        mIvBack = (ImageView) findViewById(R.id.citysearch_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.addUserBehavior(getString(R.string.function_page_addcity),
                        getString(R.string.function_event_back));
                finish();
            }
        });
        mEtSearchCity = (EditText) findViewById(R.id.citysearch_search_etxt);
        // Together with single-line mode this gives the keyboard a Done action rather than a
        // newline key; onEditorAction below checks for that action.
        mEtSearchCity.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEtSearchCity.setSingleLine();
        mEtSearchCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-runs the search on the whole current text, not only on the changed
                // part. Typing "ab" after "a" therefore queries "ab" from scratch.
                String inputText = s.toString();
                OnsiteLog.d(TAG, "onTextChanged inputText = " + inputText);
                // Emptying the box hides the list only if the previous text was non-empty, so
                // repeated empty notifications do nothing.
                if (inputText == null || "".equals(inputText)) {
                    OnsiteLog.d(TAG, "onTextChanged mLastInputText = " + mLastInputText);
                    if (mLastInputText != null && !"".equals(mLastInputText)) {
                        OnsiteLog.d(TAG, "onTextChanged mLastInputText not null ");
                        closeSearchListUI(); // 必须关闭
                    }
                } else {
                    // 进行内容搜索
                    doSearchAction(inputText);
                }
                // Recorded after the branch, so the next call compares against this edit rather
                // than the one before it.
                mLastInputText = inputText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtSearchCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                OnsiteLog.d(TAG, "onEditorAction entry ");
                // Done or Enter with non-blank text returns true, which consumes the action so the
                // default IME handling does not run. Blank or whitespace-only text returns false
                // and falls through. For example, "  " trims to "" and gives false.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    OnsiteLog.i(TAG, "onEditorAction enter or done");
                    String strSearchKey = mEtSearchCity.getText().toString();
                    if (strSearchKey != null && !"".equals(strSearchKey)) {
                        String searchTxt = strSearchKey.trim();
                        OnsiteLog.d(TAG, "onEditorAction searchTxt = " + searchTxt);
                        if (searchTxt != null && !"".equals(searchTxt)) {
                            // 去掉空格后字符串也要非空
                            return true;
                        }
                    }

                }
                return false;
            }
        });
        mSearchListResult = (ListView) findViewById(R.id.citysearch_result_list);
        mSearchListResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the limit is reached, checkAddCityLimited shows its toast and the list
                // stays visible. Otherwise the tapped entry is added, and the list is hidden
                // whether or not a bean was found.
                if (!checkAddCityLimited()) {
                    // The adapter's getItem returns the SearchCityBean at this position in the
                    // current search results.
                    SearchCityBean searchCityBean = (SearchCityBean) mSearchListResult.getAdapter().getItem(position);
                    String orgDbCityname = null;
                    if (searchCityBean != null) {
                        orgDbCityname = searchCityBean.getCityName();
                        OnsiteLog.d(TAG, "setOnItemClickListener from DB serachCityName = " + orgDbCityname);

                        actionAddCity(orgDbCityname);
                    }
                    mSearchListResult.setVisibility(View.GONE); // 单击后消失
                }
            }
        });

        // The icon and the text label next to it share one listener, so tapping either starts a
        // location request.
        mIvLocIcon = (ImageView) findViewById(R.id.citysearch_loc_icon);
        mIvLocIcon.setOnClickListener(mOnLocationListener);
        mTxCityLoc = (TextView) findViewById(R.id.citysearch_loc);
        mTxCityLoc.setOnClickListener(mOnLocationListener);
        // Every popular-city label shares mClickedCityListener, which adds the city named by the
        // label's displayed text. That text has to be a name Utils.readCityId can resolve, or the
        // add-failed toast appears.
        mTxCityBj = (TextView) findViewById(R.id.citysearch_bj);
        mTxCityBj.setOnClickListener(mClickedCityListener);
        mTxCityCc = (TextView) findViewById(R.id.citysearch_cc);
        mTxCityCc.setOnClickListener(mClickedCityListener);
        mTxCityDg = (TextView) findViewById(R.id.citysearch_dg);
        mTxCityDg.setOnClickListener(mClickedCityListener);
        mTxCityDl = (TextView) findViewById(R.id.citysearch_dl);
        mTxCityDl.setOnClickListener(mClickedCityListener);
        mTxCityFs = (TextView) findViewById(R.id.citysearch_fs);
        mTxCityFs.setOnClickListener(mClickedCityListener);
        mTxCityGz = (TextView) findViewById(R.id.citysearch_gz);
        mTxCityGz.setOnClickListener(mClickedCityListener);
        mTxCityHeb = (TextView) findViewById(R.id.citysearch_heb);
        mTxCityHeb.setOnClickListener(mClickedCityListener);
        mTxCityHf = (TextView) findViewById(R.id.citysearch_hf);
        mTxCityHf.setOnClickListener(mClickedCityListener);
        mTxCityHz = (TextView) findViewById(R.id.citysearch_hz);
        mTxCityHz.setOnClickListener(mClickedCityListener);
        mTxCityKm = (TextView) findViewById(R.id.citysearch_km);
        mTxCityKm.setOnClickListener(mClickedCityListener);
        mTxCityNc = (TextView) findViewById(R.id.citysearch_nc);
        mTxCityNc.setOnClickListener(mClickedCityListener);
        mTxCityQd = (TextView) findViewById(R.id.citysearch_qd);
        mTxCityQd.setOnClickListener(mClickedCityListener);
        mTxCityQqhes = (TextView) findViewById(R.id.citysearch_qqhes);
        mTxCityQqhes.setOnClickListener(mClickedCityListener);
        mTxCityQy = (TextView) findViewById(R.id.citysearch_qy);
        mTxCityQy.setOnClickListener(mClickedCityListener);
        mTxCitySh = (TextView) findViewById(R.id.citysearch_sh);
        mTxCitySh.setOnClickListener(mClickedCityListener);
        mTxCitySt = (TextView) findViewById(R.id.citysearch_st);
        mTxCitySt.setOnClickListener(mClickedCityListener);
        mTxCitySz = (TextView) findViewById(R.id.citysearch_sz);
        mTxCitySz.setOnClickListener(mClickedCityListener);
        mTxCityWlmq = (TextView) findViewById(R.id.citysearch_wlmq);
        mTxCityWlmq.setOnClickListener(mClickedCityListener);
        mTxCityXm = (TextView) findViewById(R.id.citysearch_xm);
        mTxCityXm.setOnClickListener(mClickedCityListener);
        mTxCityJn = (TextView) findViewById(R.id.citysearch_jn);
        mTxCityJn.setOnClickListener(mClickedCityListener);
    }

    private View.OnClickListener mOnLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            OnsiteLog.d(TAG, "mOnLocationListener clicked ");
            // 开始对当前点进行定位取得城市名
            boolean isForbidden = checkAddCityLimited();
            // Nothing happens when the city limit is reached or the location helper was never
            // created.
            if (!isForbidden && mLocationBDImp != null) {

                // A new progress dialog is created only when none is showing. startSdk and a
                // location request below still run on every tap.
                if (mDialogLocAction == null || !mDialogLocAction.isShowing()) {
                    OnsiteLog.d(TAG, "mOnLocationListener mLocActionDialog show ");
                    mDialogLocAction = DialogUtils.showCustomizeDialog(CitySearchActivity.this, null, getString(R.string.citysearch_location_action),
                            new DialogUtils.OnCancelGetLocationListener() {
                                @Override
                                public void onCancelGetLocation(Dialog dialog) {
                                    // Cancelling stops the location service and clears the field,
                                    // so the next tap creates a fresh dialog.
                                    dialog.dismiss();
                                    OnsiteLog.d(TAG, "mOnLocationListener mLocActionDialog dismiss ");
                                    mLocationBDImp.stopSdk();
                                    mDialogLocAction = null;
                                }
                            });
                }
                mLocationBDImp.startSdk();
                // Chooses an online request when a network connection is reported, otherwise an
                // offline one. Either way the answer arrives in mLocResultCallback.
                if (Utils.checkNwConnected(CitySearchActivity.this)) {
                    mLocationBDImp.requestionLocOnline();
                    OnsiteLog.d(TAG, "mOnLocationListener requestionLocOnline  ");
                } else {
                    mLocationBDImp.requestionLocOffline();
                    OnsiteLog.d(TAG, "mOnLocationListener requestionLocOffline  ");
                }
                
            }

        }

    };

    /**
     * Shared by all three add paths. It returns true and shows the limit toast once the shared
     * weather list holds CitylistActivity.ADD_CITY_LIMITED_NUM or more cities. Because the test is
     * >=, reaching the limit exactly already blocks: with N stored and a limit of N, nothing more
     * can be added. A null list counts as not full.
     */
    private boolean checkAddCityLimited() {
        boolean isForbidden = false;
        if (WeatherQueryManage.sCityWeatherList != null && WeatherQueryManage.sCityWeatherList.size() >= CitylistActivity.ADD_CITY_LIMITED_NUM) {
            String strAddLimited = getString(R.string.h_add_wt_limited);
            Toast.makeText(CitySearchActivity.this, strAddLimited, Toast.LENGTH_SHORT).show();
            isForbidden = true;
        }
        return isForbidden;

    }

    /**
     * 过滤输入的名字
     * 
     * @param cityName
     * @return
     */
    private String filterCityName(String cityName) {
        // Returns the part of the name before the first occurrence of the citysearch_shi string,
        // or the name unchanged when it does not contain it. Null input returns null. For example,
        // writing that string as S, "abSc" splits into "ab" and "c", and "ab" is returned.
        if (cityName != null) {
            String strShi = getResources().getString(R.string.citysearch_shi);
            if (!cityName.contains(strShi)) {
                OnsiteLog.d(TAG, "filterCityName not contains [shi] ");
                return cityName;
            } else {
                String[] filterRs = cityName.split(strShi);
                if (filterRs != null) {
                    String cityNameRs = filterRs[0];
                    OnsiteLog.d(TAG, "filterCityName cityNameRs = " + cityNameRs);
                    return cityNameRs;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        OnsiteLog.i(TAG, "dispatchKeyEvent entry");
        // Handles a Delete key release while the box is already empty. Deleting in empty text
        // changes nothing, so onTextChanged never fires and the list would otherwise stay open.
        // The event is still passed to the default dispatch afterwards.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            OnsiteLog.i(TAG, "dispatchKeyEvent DEL");
            if (mEtSearchCity != null) {
                String strSearchKey = mEtSearchCity.getText().toString();
                if (strSearchKey == null || "".equals(strSearchKey)) {
                    OnsiteLog.i(TAG, "dispatchKeyEvent DEL strSearchKey is null ");
                    // 关闭列表
                    closeSearchListUI();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void closeSearchListUI() {
        // Acts only on a visible list, so calling it twice, or before any search has run, has no
        // effect.
        if (mSearchListResult != null && mSearchListResult.getVisibility() == View.VISIBLE) {
            OnsiteLog.i(TAG, "closeSearchListUI ");
            mSearchListResult.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mClickedCityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OnsiteLog.d(TAG, "mClickedCityListener begin ");
            boolean isForbidden = checkAddCityLimited();
            // The instanceof check guards the cast. The label's displayed text is the city name
            // that gets added.
            if (!isForbidden && v instanceof TextView) {
                String cityName = ((TextView) v).getText().toString();
                OnsiteLog.d(TAG, "mClickedCityListener cityName = " + cityName);

                actionAddCity(cityName);
            }

        }
    };

    /**
     * 添加操作
     * 
     * @param cityName
     */
    private void actionAddCity(String cityName) {
        OnsiteLog.d(TAG, "actionAddCity cityName = " + cityName);
        // A null name is ignored without any message. Trimming comes before filtering so
        // surrounding spaces never reach readCityId.
        if (cityName != null) {
            cityName = cityName.trim();
            cityName = filterCityName(cityName);  // 去掉市
            String cityID = Utils.readCityId(cityName);
            OnsiteLog.d(TAG, "actionAddCity cityID = " + cityID);

            // 存放用户行为数据
            Utils.addUserBehavior(getString(R.string.function_page_addcity),
                    getString(R.string.function_event_citylist_addcity) + cityName);
            // The user-behavior record above is written before this check, so names that cannot be
            // resolved are recorded too.
            if (cityID != null) {
                // A city that is already listed closes the screen without a broadcast, so adding
                // it again changes nothing.
                boolean isExisted = WeatherQueryManage.checkIsExistWtInfoCitylist(cityID);
                if (!isExisted) {
                    OnsiteLog.d(TAG, "actionAddCity has not existed in citylist ");
                    // 广播到主界面刷新城市列表

                    Bundle bundle = new Bundle();
                    // The broadcast carries the add-city type and the resolved cityID. This screen
                    // only finishes afterwards and leaves the list update to the receiver of
                    // INTENT_BROADCAST_CITYLIST.
                    bundle.putInt("type", Constants.INTENT_TYPE_CITYLIST_ADD_CITY);
                    bundle.putString("message", "notify add city to citylist");
                    bundle.putString("cityID", cityID);
                    Intent intent = new Intent(Constants.INTENT_BROADCAST_CITYLIST);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finish();
                } else {
                    OnsiteLog.d(TAG, "actionAddCity has existed in citylist ");
                    finish();
                }

            } else {
                 // With no ID found, the screen stays open so the user can try another name.
                 String strAddFail = getResources().getString( R.string.citysearch_failed);
                // 取不到cityid,提示添加失败
                Toast.makeText(this, strAddFail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSQLDb stays open from initDB for the whole life of the activity and is closed only
        // here.
        if (mSQLDb != null) {
            mSQLDb.close();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * After this, location results no longer reach this screen. Registration is done again in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationBDImp != null) {
            mLocationBDImp.unRegisterLocListener();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so location results are delivered only while this screen is in the
        // foreground.
        if(mLocationBDImp != null){
            mLocationBDImp.registerLocListener();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends any location request still running when the screen is no longer visible.
        if (mLocationBDImp != null) {
            mLocationBDImp.stopSdk();
        }
    }

    private void setResultToAdapter(List<SearchCityBean> lstCityItems) {
        // The adapter is created on the first result and reused afterwards. setAdapter is called
        // again each time so the list shows the new items. A null result leaves the current
        // display as it was.
        if (lstCityItems != null) {
            if (mSearchCityResultAdapter == null) {
                mSearchCityResultAdapter = new SearchCityResultAdapter(this);
            }
            mSearchCityResultAdapter.setItmes(lstCityItems);
            mSearchListResult.setAdapter(mSearchCityResultAdapter);
        }
    }

    /**
     * Holder kept in each row view's tag, so a recycled row reuses its TextView instead of looking
     * it up again.
     */
    private static class SearchListItemComps {
        TextView tvCityName = null;
    }

    /**
     * 搜索结果的适配器
     * 
     */
    private class SearchCityResultAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<SearchCityBean> lstCityName = null;

        public SearchCityResultAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list by reference, without copying it. Each entry's getFirstName is
         * compared with the previous entry's, and where they differ the new letter is logged. For
         * example, first names A, A, B log B once, at index 2.
         */
        public void setItmes(List<SearchCityBean> list) {
            this.lstCityName = list;
            int itemsSize = lstCityName.size();
            for (int i = 0; i < itemsSize; i++) {
                SearchCityBean searchCityBean = lstCityName.get(i);
                if (searchCityBean != null) {
                    String curFirstLetter = searchCityBean.getFirstName();
                    if ((i - 1) >= 0) {
                        // 获得前一个SearchCityBean
                        SearchCityBean searchCityBean2 = lstCityName.get(i - 1);
                        if (searchCityBean2 != null) {
                            String prePYFirstLetter = searchCityBean2.getFirstName();
                            if (prePYFirstLetter != null && !prePYFirstLetter.equals(curFirstLetter)) {
                                String firstLetterName = curFirstLetter;
                                OnsiteLog.d(TAG, "SearchCityResultAdapter firstLetterName = " + firstLetterName);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // getCount, getItem and getView all read lstCityName. setResultToAdapter sets the
            // items right after creating the adapter and before attaching it.
            return lstCityName.size();
        }

        @Override
        public Object getItem(int position) {
            return lstCityName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID; no database key is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SearchListItemComps searchListItemComps = null;
            // Inflates and tags a new row only when there is no recycled view to reuse. Otherwise
            // the cached holder is fetched from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_list_item, null);
                searchListItemComps = new SearchListItemComps();
                searchListItemComps.tvCityName = (TextView) convertView.findViewById(R.id.searchlist_cityname);
                convertView.setTag(searchListItemComps);
            } else {
                searchListItemComps = (SearchListItemComps) convertView.getTag();
            }
            SearchCityBean searchCityBean = lstCityName.get(position);
            searchListItemComps.tvCityName.setText(searchCityBean.getCityName());

            OnsiteLog.d(TAG, "getview position = " + position);
            return convertView;
        }
    }

    private LocationBDImp.LocResultCallback mLocResultCallback = new LocationBDImp.LocResultCallback() {

        @Override
        public void setLocCity(int locationType, String locProvincen, String locCity, String cityCode, String locdistrict) {
            OnsiteLog.d(TAG, "LocResultCallback locationType = " + locationType + ", locCity = " + locCity);
            // The progress dialog is closed first, for both success and failure, and the field is
            // cleared so the next tap can show a new one.
            if (mDialogLocAction != null) {
                mDialogLocAction.dismiss();
                mDialogLocAction = null;
            }

            // On one of the four success codes, the located name goes through the same add path as
            // a typed or tapped name. A success with a null city shows nothing. The toast with the
            // city name comes after actionAddCity, which may already have finished the screen.
            if (locationType == LOC_CB_RS_TYPE_SUCCESS_61 || locationType == LOC_CB_RS_TYPE_SUCCESS_65 || locationType == LOC_CB_RS_TYPE_SUCCESS_66
                    || locationType == LOC_CB_RS_TYPE_SUCCESS_161) {
                if (locCity != null) {
                    OnsiteLog.d(TAG, "mLocResultCallback requestion reqCityname = " + locCity);
                    // 执行添加
                    actionAddCity(locCity);
                    // 提示
                    Toast.makeText(CitySearchActivity.this, locCity, Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(CitySearchActivity.this, getString(R.string.citysearch_location_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //=============================数据库的初始化操作等=======================================

    private void initDB() {

        // DBManager opens the database from the raw china_city resource and then closes its own
        // handle. The activity opens a separate connection to sDbPath plus DB_NAME, which stays
        // open until onDestroy.
        DBManager dbManager = new DBManager(this);
        dbManager.openDB(R.raw.china_city);
        dbManager.closeDB();

        String dbPath = DBManager.sDbPath;
        mSQLDb = SQLiteDatabase.openOrCreateDatabase((dbPath + "/" + DBManager.DB_NAME), null);
    }

    private void doSearchAction(String searchTxt) {
        // The result list is shown before the query runs.
        mSearchListResult.setVisibility(View.VISIBLE);
        // Searches run only while mCityNames is non-null, that is, after the load in onCreate
        // returned a list. Each call replaces mCityNames with a fresh DBManager.getSearchResult
        // query for the full text and passes it to the adapter.
        if (mCityNames != null) {
            mCityNames.clear();
            mCityNames = DBManager.getSearchResult(mSQLDb, searchTxt);
            setResultToAdapter(mCityNames);
        }
    }

}
