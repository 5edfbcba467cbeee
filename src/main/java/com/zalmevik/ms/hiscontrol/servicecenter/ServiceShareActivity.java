/*
 * Shows a share sheet that sends a fixed text message to WeChat, either to a single chat or to the
 * timeline. onClick maps each share button to share() with its own string resource and target
 * flag, and the cancel text simply closes the screen. share() creates and registers an SDK handle
 * on every call, then checks that the app is installed and, for the timeline, that its API level
 * is high enough. Only then does it build a text request tagged by buildTransaction. The static
 * mContext is set in onCreate and cleared in onDestroy only while it still points at this
 * instance.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ServiceShareActivity extends Activity  implements View.OnClickListener {
	private TextView cancle;
	private ImageButton share_wechat;
	private ImageButton share_wechat_friend;
	
	/**
	 * Static, so it outlives the activity. onDestroy clears it only when it still refers to the
	 * instance being destroyed, so a newer instance's reference is not wiped by an older one.
	 */
	private static Context mContext;
    //分享的目标场景  
    private static final int WXSceneSession = SendMessageToWX.Req.WXSceneSession;  
    /**
     * share() uses the timeline scene only when isToWXAll is true; every other share goes to a
     * chat session.
     */
    private static final int WXSceneTimeline = SendMessageToWX.Req.WXSceneTimeline;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_share);
		
		share_wechat=(ImageButton) findViewById(R.id.share_wechat);
		share_wechat.setOnClickListener(this);
		share_wechat_friend=(ImageButton) findViewById(R.id.share_wechat_friend);
		share_wechat_friend.setOnClickListener(this);
		cancle=(TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wechat:
			// The share_wechat button sends diagnosis_ok to a chat, while share_wechat_friend
			// sends diagnosis_ok_mine with isToWXAll true, which means the timeline.
			share(UtilsHelper.getString(R.string.diagnosis_ok),false);
			break;
		case R.id.share_wechat_friend:
			share(UtilsHelper.getString(R.string.diagnosis_ok_mine),true);
			break;
		case R.id.cancle:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void share(final String infoShare,boolean isToWXAll){
		Log.d(UtilsLog.HTML_JS_TAG, "share");
		// A new handle is created and registered under the same id on each share, so no SDK state
		// is kept between clicks.
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// When the app is missing, only a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, UtilsHelper.getString(R.string.share_not_install), Toast.LENGTH_SHORT).show();
		} else {
			// The supported API level is checked only for timeline shares; chat shares skip this
			// test.
			int wxSdkVersion = api.getWXAppSupportAPI();
			// Minimum WeChat API level that supports sharing to the timeline
			if (isToWXAll && wxSdkVersion < 0x21020001) {
				Toast.makeText(this, UtilsHelper.getString(R.string.share_not_surport), Toast.LENGTH_SHORT).show();
			} else {
		        WXTextObject textObj = new WXTextObject();  
				textObj.text = infoShare;
		          
		        WXMediaMessage msg = new WXMediaMessage();  
		        msg.mediaObject = textObj;  
		        // The same text is used both as the message body and as its description.
		        msg.description = infoShare;
		          
		        SendMessageToWX.Req req = new SendMessageToWX.Req();  
		        // The transaction id is "text" followed by the current milliseconds, for example
		        // "text12345", which makes each request distinct.
		        req.transaction = buildTransaction("text");  
		        req.message = msg;  
		        // Picks the scene from the flag that onClick passed in.
		        req.scene = isToWXAll ? WXSceneTimeline : WXSceneSession;
		        api.sendReq(req);  
			}
		}
	}
	
	/**
	 * With a null type only the millisecond count is returned, for example "12345" instead of
	 * "text12345".
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }  
	  
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the key-down of Back is consumed and closes the screen. Its key-up and every other
		// key go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The reference is cleared only if it is still this instance, so a newer activity's
		// context survives this one's teardown.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
