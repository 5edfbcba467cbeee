/*
 * Shows a full-screen dialog for one service task. Pressing open reports "start" and pressing
 * close reports "finish" to the supplied callback, along with the task id, type and kid given to
 * the constructor, and then the dialog dismisses itself. onCreate inflates the layout, wires both
 * buttons and sizes the window, so the callback must be non-null before either button can be
 * pressed.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class ServiceOnlineToastDialog extends Dialog implements android.view.View.OnClickListener{
    private static final String TAG = "MS_HISCTL_PRIVACY";
    private Context mContext;
    private ServiceOnlineToastCallBack mCallBack;
    private TextView service_toast_info_up,service_toast_info_down,open,close;
    private WindowManager mWindowManager;

    private String taskId = "";
    private String type = "";
    private String kid = "";
    
	/**
	 * The three identifiers are kept as given and handed back unchanged on every button press, so
	 * the callback can tell which task the answer belongs to.
	 */
	public ServiceOnlineToastDialog(Context context,int theme,WindowManager wm,ServiceOnlineToastCallBack callback,String mTadkId,String mType,String mKid){
		super(context, theme);
		mContext = context;
		mCallBack = callback;
		mWindowManager = wm;
		taskId = mTadkId;
		type = mType;
		kid = mKid;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.service_upload_success);	
        findViews();
        adjustDialogWidth();
	}
	
	@Override
	protected void onStart() {
	}	
	
	@Override
	public void onAttachedToWindow() {
	}		

    private void findViews(){
    	service_toast_info_up = (TextView) findViewById(R.id.service_toast_info_up);
		service_toast_info_down = (TextView) findViewById(R.id.service_toast_info_down);
		
		close = (TextView)findViewById(R.id.close); 
		close.setOnClickListener(this);
		
		open = (TextView)findViewById(R.id.open); 
		open.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// The callback runs before dismiss, so the listener gets the result while the dialog
			// is still showing.
			mCallBack.notifyResult("finish",taskId,type,kid);			
			dismiss();
			break;
			
		case R.id.open:
			mCallBack.notifyResult("start",taskId,type,kid);
			dismiss();			
			break;
			
		case R.id.btn_back:
			dismiss();   
			break;
			
		default:
			Log.d(TAG,"Should not run here");
		}
	}	   
    
    /**
     * Uses the default display's full width and height, so on a 1920x1080 screen the dialog window
     * becomes 1920 by 1080 pixels.
     */
    private void adjustDialogWidth() {
		Display ndisplay = mWindowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ndisplay.getWidth();
		lp.height = ndisplay.getHeight();
		getWindow().setAttributes(lp);
	}		
    
    /**
     * descr is "start" from the open button or "finish" from the close button.
     */
    public interface ServiceOnlineToastCallBack {
    	public void notifyResult(String descr,String taskId,String type,String kid);
    }	
}
