/*
 * A full-width modal wait dialog that shows a tip text and a spinning image, and closes itself on
 * any touch of its root layout. The constructor builds the layout and one shared infinite
 * rotation, and show and setImageVisibility start or stop that rotation on the image.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

import java.util.ArrayList;

public class WaitDialog extends Dialog implements View.OnTouchListener{
    
    private static final String TAG = "WaitDialog";
    private TextView tx_wait_tip;
    private ImageView img_wait;
    private RelativeLayout view;
    private Animation rotateAnimation;
    private static final int LOAD_IMG_DELAY = 100;
    private int count_img = 0;
    private boolean stopFlag = false;
    
    ArrayList<String> urlList = new ArrayList<String>();
    
    public WaitDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_wait_custom);
    
        Window win = this.getWindow();
        // Clearing the decor view padding lets the MATCH_PARENT width set below reach the screen
        // edges instead of stopping at the window's default inset.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        
        view = (RelativeLayout) findViewById(R.id.dlg_wait_view);
        view.setOnTouchListener(this);
        
        img_wait = (ImageView) findViewById(R.id.img_wait);
        tx_wait_tip =(TextView)findViewById(R.id.tx_wait_tip);
        
        // Pivots at 0.5 of the image's own width and height, so it spins about its centre; linear
        // interpolation and infinite repeats give a steady turn once every 1500 ms.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator li = new LinearInterpolator();
        rotateAnimation.setInterpolator(li);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        
    }
    
    /**
     * Takes a string resource id, not literal text.
     */
    public void setTextContent(int content){
        tx_wait_tip.setText(content);
    }
    
    public void setImageVisibility(boolean imgvisibility){ 
        if(imgvisibility){
            img_wait.setVisibility(View.VISIBLE);
            img_wait.startAnimation(rotateAnimation);
        } else {
            img_wait.clearAnimation();
            img_wait.setVisibility(View.GONE);
        }
    }
    
    public void dismiss(){     
        super.dismiss();
    }
    
    public void show(){
        // Starts the rotation each time the dialog appears, including when it is shown again after
        // a dismiss.
        super.show();
        if(img_wait != null) {
            img_wait.startAnimation(rotateAnimation);
        }
    }
    
    public boolean onTouch(View v, MotionEvent event){
        
        Log.d(TAG, "dismiss this wait dialog");
        dismiss();
        // Returning false leaves the touch unconsumed, so other handlers still receive it after
        // the dialog has been dismissed.
        return false;
    }
    
}
