/*
 * Shows a settings page inside a FrameLayout. It inflates a list layout into itself and fills the
 * list from the settings_item string array. A tap starts the activity that matches the tapped
 * position, then records a user-behavior entry labeled with that row's text. The host calls
 * openSettings and closeSettings to fade the page in or out, reads isOpenedSettings to learn its
 * state, and attaches its own handling to the back image that getBackButton returns.
 */
package cn.elvato.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvato.weather.R;
import cn.elvato.weather.utils.OnsiteLog;
import cn.elvato.weather.utils.Utils;

public class Settings extends FrameLayout {
    private static final String TAG = Settings.class.getSimpleName();

    private ViewGroup mMainLayout;
    private Context mContext;
    private ListView mListview;
    private SettingListAdapter mSettingListAdapter;
    private ImageView mIvBack;
    /**
     * Tracks whether the page is shown: openSettings sets it true and closeSettings sets it false,
     * while setOpenSetting overwrites it without touching visibility or animation.
     */
    private boolean mIsOpenSettings;

    public Settings(Context context) {
        super(context);
        OnsiteLog.d(TAG,"init Settings context = " + context);
        initUI(context);
    }

    public Settings(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnsiteLog.d(TAG,"init Settings 2 context = " + context);
        initUI(context);
    }

    public Settings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        OnsiteLog.d(TAG,"init Settings 3 ");
        initUI(context);
    }

    private void initUI(Context context) {
        mContext = context;
        // Inflated without a parent, so the root has no layout params; addView below then gives it
        // FrameLayout's default params, which make it fill this view.
        mMainLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.settings_page, null);
        addView(mMainLayout);
        OnsiteLog.d(TAG,"settings initUI ");
        mIvBack = (ImageView) mMainLayout.findViewById(R.id.setting_back);

        // Declared final so the click listener below can index it; the same array backs the
        // adapter, so row pos in the listener shows label pos.
        final String[] mSettingItems = mContext.getResources().getStringArray(R.array.settings_item);
        mSettingListAdapter = new SettingListAdapter(mContext);
        // Looked up on this view rather than on mMainLayout, which finds the list only because the
        // inflated tree was already attached by addView above.
        mListview = (ListView) findViewById(R.id.setting_listview);
        mSettingListAdapter.setListItems(mSettingItems);
        mListview.setAdapter(mSettingListAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                    long id) 
            {
                // Cases follow the order of entries in the settings_item array, so reordering that
                // array without reordering these cases sends taps to the wrong screen; positions
                // above 4 start nothing.
                switch (pos) 
                {
                case 0:
                    OnsiteLog.d(TAG,"settings personal infomation ");
                    Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                    mContext.startActivity(intent);
                    break;

                case 1:
                    OnsiteLog.d(TAG,"settings set background ");
                    Intent intSetBg = new Intent(mContext, SetBackgroundActivity.class);
                    mContext.startActivity(intSetBg);
                    break;

                case 2:
                    OnsiteLog.d(TAG,"settings opinition ");
                    Intent intOpinition = new Intent(mContext, OpinionActivity.class);
                    mContext.startActivity(intOpinition);
                    break;

                case 3:
                    OnsiteLog.d(TAG,"settings about us ");
                    Intent intAboutUs = new Intent(mContext, AboutUsActivity.class);
                    mContext.startActivity(intAboutUs);
                    break;

                case 4:
                    OnsiteLog.d(TAG,"settings help ");
                    Intent intHelp = new Intent(mContext, HelpActivity.class);
                    mContext.startActivity(intHelp);
                    break;

                default:
                    break;
                }
                
                // Runs for every tap, including positions with no matching case; a tap on row 2
                // records the settings page name together with mSettingItems[2].
                Utils.addUserBehavior(mContext.getString(R.string.function_page_settings),
                        mSettingItems[pos]);
            }
            
        });
    }
    
    public View getBackButton(){
        return mIvBack;
    }
    
    public boolean isOpenedSettings(){
        return mIsOpenSettings;
    }
    
    public void setOpenSetting(boolean flag){
        mIsOpenSettings = flag;
    }

    /**
     * Makes the page visible, plays fade_in on it and marks it open, so isOpenedSettings returns
     * true afterwards.
     */
    public void openSettings(){
        OnsiteLog.d(TAG,"openSettings start ANIM");
        this.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        this.startAnimation(anim);
        mIsOpenSettings = true;
    }

    /**
     * GONE also releases the page's layout space; the flag is cleared so isOpenedSettings returns
     * false.
     */
    public void closeSettings(){
        OnsiteLog.d(TAG,"closeSettings start ANIM");
        this.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        this.startAnimation(anim);
        mIsOpenSettings = false;
    }
    
    /**
     * Serves one row per string in items, keeping the array it is given rather than a copy; until
     * setListItems runs it reports zero rows.
     */
    private class SettingListAdapter extends BaseAdapter {
        private String[] items;
        private Context mContext;

        public SettingListAdapter(Context context) {
            mContext = context;
        }

        public void setListItems(String[] arrayItmes) {
            this.items = arrayItmes;
            OnsiteLog.d(TAG,"SettingListAdapter setListItems");
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the label, or null when no array is set; an out-of-range position with an
            // array set throws ArrayIndexOutOfBoundsException.
            return items != null ? items[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingItemComps itemComps = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_item, null);
            }
            // Recycled views must also get the label of the current position
            itemComps = new SettingItemComps();
            itemComps.tvItemName = (TextView) convertView.findViewById(R.id.settings_item_name);
            String itemName = null;
            // Skips a null array or a position past the end, and in that case the row keeps
            // whatever text it already had.
            if(items != null && getCount() > position){
                itemName = items[position];
                itemComps.tvItemName.setText(itemName);
            }

            return convertView;
        }
    }

    private static class SettingItemComps{
        TextView tvItemName;
    }
}
