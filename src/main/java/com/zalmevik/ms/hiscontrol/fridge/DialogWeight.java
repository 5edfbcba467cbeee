/*
 * Lets the user pick a quantity from 1 to 30 and a food unit on two cyclic wheels, then reports
 * both through IQuanitityInfoCallBack when OK is pressed. The caller constructs the dialog, calls
 * initData and setReqCallBack, then shows it. onCreate runs on the first show and builds the
 * wheels from the values initData stored. The unit names come from the FoodManager singleton. From
 * then on onChanged keeps mNum, mUnitId and mUnitName in step with the wheels, and onClick passes
 * those three fields to the callback.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.UnitInfo;
import com.wheel.StrericWheelAdapter;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class DialogWeight extends Dialog implements android.view.View.OnClickListener,
        OnWheelChangedListener {

    private static final String TAG = "MS_HISCONTROL_TIMESEL";

    private Button mConfirmBtn;
    private TextView mTitleTv;
    private WheelView mQuanitityWh;
    private WheelView mUnitWh;
    
    private Context mContext;
    private WindowManager mWindowManager;
    private UnitInfo[] mUnitInfoList;
    /**
     * Wheel position p maps to quantity INDEX_START + p, so position 4 means 5 and position 29
     * means 30.
     */
    private int INDEX_START = 1;
    private int INDEX_END = 30;
    private String[] mUnitArray;
    //attribute
    private int mNum;
    private long mUnitId;
    private String mUnitName;
    
    /**
     * Must be set before the user presses OK, because onClick invokes it directly.
     */
    private IQuanitityInfoCallBack mCallBack;
    
    public DialogWeight(Context context,int theme) {
        super(context,theme);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_dialog_food_quanitity);  
        findViews();
        mConfirmBtn.setOnClickListener(this);
    }
    
    /**
     * Takes effect only if called before the dialog is first shown, since findViews reads these
     * fields only from onCreate.
     */
    public void initData(int num , long UnitId, String UnitName) {
        mNum = num;
        mUnitId = UnitId;
        mUnitName = UnitName;
    }
    
    public void setReqCallBack(IQuanitityInfoCallBack callBack) {
        mCallBack=callBack;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.btn_ok:
            // Reports the fields that onChanged has kept in step with the wheels, then closes the
            // dialog.
            mCallBack.notifyReq(mNum,mUnitId,mUnitName);
            dismiss();
            break;
        default:
            Log.d(TAG,"Should not run here");
            break;
        
        }
    }
    
    private void findViews() {
        mConfirmBtn=(Button)findViewById(R.id.btn_ok);
        mTitleTv = (TextView)findViewById(R.id.title);
        mQuanitityWh = (WheelView)findViewById(R.id.wheel_quanitity);
        mQuanitityWh.setAdapter(new NumericWheelAdapter(INDEX_START,INDEX_END));
        mQuanitityWh.setCyclic(true);
        // Turns the starting quantity into a wheel position, for example mNum 5 gives item 4.
        mQuanitityWh.setCurrentItem(mNum - INDEX_START);
        // Registered after setCurrentItem, so the initial positioning does not pass through
        // onChanged.
        mQuanitityWh.addChangingListener(this);
        mUnitInfoList = FoodManager.getInstance().getFoodUnitList();
        // With a null list the unit wheel gets no adapter or listener, and mUnitId and mUnitName
        // keep their initData values.
        if(mUnitInfoList!=null) {
            mUnitArray = new String[mUnitInfoList.length];
            // Starts at 0, so an id with no match selects the first unit; if several entries
            // match, the last one wins.
            int index=0;
            for(int i=0;i<mUnitInfoList.length;i++)
            {
                mUnitArray[i]=mUnitInfoList[i].foodUnitName;
                Log.d(TAG,"-------"+mUnitInfoList[i].foodUnitName);
                if(mUnitInfoList[i].foodUnitId == mUnitId)
                {
                    index = i;
                }
            }
            mUnitWh = (WheelView)findViewById(R.id.wheel_unit);
            mUnitWh.setAdapter(new StrericWheelAdapter(mUnitArray));
            mUnitWh.setCyclic(true);
            mUnitWh.setCurrentItem(index);
            // Guards the empty array. Otherwise it replaces the stored unit with the shown entry,
            // so the callback reports what the wheel shows even when the initial id matched
            // nothing.
            if(mUnitInfoList.length > 0) {
                mUnitId = mUnitInfoList[index].foodUnitId;
                mUnitName = mUnitInfoList[index].foodUnitName;
            }
            mUnitWh.addChangingListener(this);
        }
    }
    
    /**
     * Stretches the dialog window to the full width of the default display.
     */
    private void adjustDialogWidth() {
        Display ndisplay = mWindowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ndisplay.getWidth();
        getWindow().setAttributes(lp);
    }
    
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A single listener serves both wheels, so the view id decides which field to update.
        switch(wheel.getId()) {
            case R.id.wheel_quanitity:
                // For example, newValue 0 gives 1 and newValue 29 gives 30.
                mNum = INDEX_START + newValue;
                break;
            case R.id.wheel_unit:
                // newValue can index mUnitInfoList directly because mUnitArray was filled from it
                // in the same order.
                mUnitId = mUnitInfoList[newValue].foodUnitId;
                mUnitName = mUnitInfoList[newValue].foodUnitName;
                break;
            default:
                break;        
        }
    }
    
    /**
     * Receives the quantity, unit id and unit name that were chosen when OK was pressed.
     */
    public interface IQuanitityInfoCallBack{    
        void notifyReq(int num, long unitId , String unitName);  
    }

}
