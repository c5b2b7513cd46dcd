/*
 * Static helpers that build and show the app's dialogs: a custom prompt with one button, progress
 * dialogs, date pickers, a network prompt that opens Wi‑Fi settings, and a two-button choice
 * dialog. Each helper shows the dialog and returns it so the caller can dismiss it. The nested
 * CustomizeDialog loads the shared location layout, sizes its window relative to the screen, and
 * forwards its single button's click to an OnCancelGetLocationListener. Helpers that cast the
 * context to Activity require an Activity context.
 */
package cn.elvato.weather.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvato.weather.R;

import java.util.Calendar;

public class DialogUtils {
	static final String TAG = DialogUtils.class.getSimpleName();
	
	public static Dialog showOKPrompt(Context ctx, String ok,
			 String message, final OnCancelGetLocationListener onLocCancelListener, DialogInterface.OnKeyListener onkeyListener){
		// The untitled constructor loads the layout immediately, so the text and button setters
		// below find their views before show().
		CustomizeDialog customizeButtoonDlg =new CustomizeDialog(ctx);
		
		customizeButtoonDlg.setLoadText(message);
		customizeButtoonDlg.setBtnText(ok);
		customizeButtoonDlg.setOnKeyListener(onkeyListener);
		
		//设置取消按钮的监听器
		customizeButtoonDlg.setmOnGetLocationCancelListener(onLocCancelListener);
		customizeButtoonDlg.show();
		return customizeButtoonDlg;
	}
	
	public static Dialog showCustomizeDialog(Context ctx, String title,
			 String message, final OnCancelGetLocationListener onLocCancelListener){
		// The themed constructor only loads the layout in onCreate, which runs on the first
		// show(). That is why the title and text are set after show(); called earlier, setLoadText
		// would find no view and do nothing.
		CustomizeDialog customizeButtoonDlg =new CustomizeDialog(ctx,R.style.LocationDialog);
		customizeButtoonDlg.setmOnGetLocationCancelListener(onLocCancelListener);
		
		customizeButtoonDlg.show();
		customizeButtoonDlg.setTitle(title);
		customizeButtoonDlg.setLoadText(message);
		return customizeButtoonDlg;
	}
	
	@SuppressLint("InlinedApi")
	public static ProgressDialog showProgressDialog(Context ctx,
			 String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener,DialogInterface.OnKeyListener onKeyListener) {
		// Holo light theme, the same one used by the horizontal variant below.
		int ids = AlertDialog.THEME_HOLO_LIGHT;
		ProgressDialog progressDialog = new ProgressDialog(ctx, ids);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(message);
		
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setOnKeyListener(onKeyListener);
		progressDialog.show();
		return progressDialog;
	}
	
	//添加一个带进度条的dlg
	public static ProgressDialog showProgressDialogHoriz(Context ctx,
			 String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener,DialogInterface.OnKeyListener onKeyListener) {
		int ids = AlertDialog.THEME_HOLO_LIGHT;
		ProgressDialog progressDialog = new ProgressDialog(ctx, ids);
		// Horizontal bar style; the caller drives progress through the returned dialog.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(message);
		
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setOnKeyListener(onKeyListener);
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * Shows a system date picker preset to today and reports the chosen date to the caller's
	 * listener.
	 */
	public static Dialog showDateDialog(Context ctx, DatePickerDialog.OnDateSetListener onDataSetListener) {
		
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(System.currentTimeMillis());
		
		int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
		
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
        // without adjustment.
        DatePickerDialog dateDlg = new DatePickerDialog(ctx,onDataSetListener, mYear, mMonth, mDay);
	      
      dateDlg.show();
      
      return dateDlg;
	}
	
	/**
	 * Shows a date picker set to today and, on confirm, writes the date into evInputView as
	 * year-month-day with zero padding.
	 */
	public static Dialog showDatePickerDialog(Context context, final EditText evInputView) {
		OnsiteLog.d(TAG, "showDatePickerDialog ");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //获取布局
        View view = View.inflate(context, R.layout.datepicker_dialog, null);

        //获取DatePicker
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);

        //将布局设置给Dialog
        builder.setView(view);
        
        //获取现在的日期
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        //初始化DatePicker的月份、年、日数据
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), null);
        
        
        final int inType = evInputView.getInputType(); // backup the input type
	    evInputView.setInputType(InputType.TYPE_NULL); // disable soft input
	    evInputView.setInputType(inType); // restore input type
	    
	    //光标居后
	    evInputView.setSelection(evInputView.getText().length());
        
        

        //设置标题
        builder.setTitle(R.string.datepicker_dialog_inputdate);
        //设置确定按钮
        builder.setPositiveButton(R.string.enter,
                    new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	OnsiteLog.d(TAG, "showDatePickerDialog get date");
                                //获取当前的日期
                                StringBuffer sb = new StringBuffer();
                                // DatePicker months are zero-based, hence the +1. For example,
                                // month index 2 and day 7 give "-03-07" after the year.
                                sb.append(String.format("%d-%02d-%02d", 
                                		datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));

                                evInputView.setText(sb.toString());
                                evInputView.requestFocus();

                                dialog.dismiss();
                        }
                });
        //设置取消按钮
        builder.setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                }
        });

        Dialog dialog = builder.create();
        dialog.show();
        
        return dialog;
	}
	
	@SuppressLint("NewApi")
	public static Dialog showNetworkSetDialog(final Context ctx,
			final String title, final String message,
			final DialogInterface.OnClickListener noListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so back or an outside tap cannot close it; the user must press one of
		// the two buttons.
		builder.setCancelable(false);
		
		// 设置确定按钮，并添加监听
		builder.setPositiveButton(ctx.getString(R.string.set_network),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Requires ctx to be an Activity; any other Context would fail this cast
						// when the button is pressed.
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);    
						((Activity) ctx).startActivity(intent);    
					}
				});
		builder.setNegativeButton(ctx.getString(R.string.cancel),
				noListener);
		
		
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	@SuppressLint("NewApi")
	public static Dialog showCombDialog(final Context ctx,
			final String title, final String message, final String btn1Name, final String btn2Name,
			final DialogInterface.OnClickListener btn1Listener, final DialogInterface.OnClickListener btn2Listener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so the dialog closes only through the two buttons and their listeners.
		builder.setCancelable(false);
		
		// 设置确定按钮，并添加监听
		builder.setPositiveButton(btn1Name,btn1Listener);
		builder.setNegativeButton(btn2Name,btn2Listener);

		
		
		AlertDialog dialog = builder.create();
		dialog.show();
        
        return dialog;
	}
	
	 /**
	  * Dialog with one message line and one button, sized to 45% of screen height and 80% of
	  * width.
	  */
	 static class CustomizeDialog extends Dialog {
		private ViewGroup         mRootUI;
	    private TextView        mTvLocActionProcess;
	    private Button       mBtnCancel;
	    
	    private Context mContext;
	    
	    public CustomizeDialog(Context context, int theme) {
	        super(context, theme);
	        mContext = context;
	        OnsiteLog.d(TAG, "CustomizeDialog with theme");
	    }
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        OnsiteLog.d(TAG, "onCreate");
	        // Used by the themed constructor, which does not load the layout itself; views are
	        // created here on the first show().
	        setContentView(R.layout.dialog_location_style);
	        initDialogUI();
	     

	    }
	    
	    public CustomizeDialog(Context context) {
	        super(context);
	        OnsiteLog.d(TAG, "CustomizeDialog init");
	        mContext = context;
	        // Must come before setContentView, since window features cannot be requested after
	        // content is added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setGravity(Gravity.CENTER);
	        setContentView(R.layout.dialog_location_style);
	        initDialogUI();

	        
	    }
	    
	    private void initDialogUI()
	    {
	    	mRootUI = (ViewGroup) findViewById(R.id.loc_dialog_root_view);
	    	mTvLocActionProcess = (TextView)findViewById(R.id.loc_action);
	        mBtnCancel = (Button) findViewById(R.id.loc_button_cancel);
	        // The button does not dismiss the dialog itself; the listener receives the dialog and
	        // decides, and with no listener a click does nothing.
	        mBtnCancel.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View view)
	            {
	                OnsiteLog.d(TAG, "CustomizeDialog mCancelContainUI onClick ");
	                if (mOnGetLocationCancelListener != null)
	                {
	                    mOnGetLocationCancelListener.onCancelGetLocation(CustomizeDialog.this);
	                }
	            }
	        });
	        

	        Window dialogWindow = getWindow();  
	        dialogWindow.setGravity(Gravity.CENTER);
	        // Needs an Activity context for its WindowManager. Example: a 1080 x 1920 display
	        // gives height 1920 * 0.45 = 864 and width 1080 * 0.8 = 864.
	        WindowManager m = ((Activity) mContext).getWindowManager();  
	        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值  
	        p.height = (int) (d.getHeight() * 0.45);   //高度设置为屏幕的0.45  
	        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8  
	        dialogWindow.setAttributes(p);
	    	
	    }
	    
	    /**
	     * Optional; the button's click handler checks it for null before calling it.
	     */
	    OnCancelGetLocationListener mOnGetLocationCancelListener;

	    public void setmOnGetLocationCancelListener(
	            OnCancelGetLocationListener mOnGetLocationCancelListener) {
	    	OnsiteLog.d(TAG, "CustomizeDialog setmOnGetLocationCancelListener ");
	        this.mOnGetLocationCancelListener = mOnGetLocationCancelListener;
	    }
	    
	    public void setLoadText(String loadingText){
			OnsiteLog.d(TAG, "CustomizeDialog setLoadText ");
			// The view exists only once the layout is loaded; before that, the text is dropped
			// without error.
			if (mTvLocActionProcess != null){
				mTvLocActionProcess.setText(loadingText);
			}
		}
		
		public void setBtnText(String btnTxt){
			OnsiteLog.d(TAG, "CustomizeDialog setBtnText ");
			if (mBtnCancel != null){
				mBtnCancel.setText(btnTxt);
			}
		}
	 
	    
	 }

	 public interface OnCancelGetLocationListener{

		    public void onCancelGetLocation(Dialog dialog);

	 }
}
