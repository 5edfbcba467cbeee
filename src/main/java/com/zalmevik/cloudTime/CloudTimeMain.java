/*
 * Screen that lists the timed tasks for one wifi id, which it reads from the intent. On every
 * resume it shows a spinner and asks CloudTimeImpl for the task data. The callbacks post messages
 * to MainUiHandler, which closes the spinner and either rebuilds the screen through ScenceConfig
 * or shows the error code. The checkbox uploads the enabled state, and the handler flips the box
 * back if that upload fails. The add and edit buttons open CloudTimeEdit in create or edit mode
 * with the same wifi id.
 */
package com.zalmevik.cloudTime;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.wgapi.Cmd;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskItem;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskTimeReplay;
import com.zalmevik.ms.control.R;

import java.util.List;

public class CloudTimeMain extends ListActivity{
    private String TAG = CloudTimeMain.class.getSimpleName();
    private ImageButton mAddDeviceBtn;
    private Button mEditBtn;
    private ImageButton mBackBtn;
    private TextView mRepeatView;
    private CheckBox mAvailBtn;
    private TextView mTitleView;
    private ListView mListView;
    private BaseAdapter mCustAdapter;
    private TextView mAddDeviceHintView;
    private View mMainPanel;
    /**
     * Last task data received from getTaskTime. It stays null until a load succeeds, and every
     * method that reads it checks for null first.
     */
    private TaskTimeReplay mTaskTimeReplay;
    /**
     * Set only by hasTimedTaskData and then handed to CustAdapter.
     */
    private List<TaskItem> mTaskItemList;
    /**
     * Message codes that the request callbacks post to mMainHandler; MainUiHandler handles each
     * load or upload outcome by its code.
     */
    private final int EVT_TIME_TASK_LOAD_SUCC = 1000;
    private final int EVT_TIME_TASK_LOAD_ERROR = 1001;
    private final int EVT_UPLOAD_TASK_AVAIL_SUCC = 1002;
    private final int EVT_UPLOAD_TASK_AVAIL_ERROR = 1003;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and can update views no
     * matter which thread the callbacks arrive on.
     */
    private Handler mMainHandler;
    /**
     * Overwritten in onCreate by the intent's wifi id extra, which becomes null if the extra is
     * missing.
     */
    private String mWifiId = "86100c009002300000000a014302fd03";
    /**
     * Id of the one spinner dialog that both the load and the upload requests use.
     */
    private final int ID_LOAD_PROGRESS_DIALOG = 100;

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_time_main);
        mWifiId = getIntent().getStringExtra(Data.KEY_WIFIID);
        Log.d(TAG, "------------mWifiId:" + mWifiId);
        // The handler must exist before loading runs in onResume, because the callbacks post to
        // it.
        mMainHandler = new MainUiHandler();
        init();
    }

    @SuppressWarnings("deprecation")
    private void loading() {
        showDialog(ID_LOAD_PROGRESS_DIALOG);
        CloudTimeImpl.getInstance().getTaskTime(mWifiId,
                new OnGetDataListener() {

                    @Override
                    public void onSucess(Object data, Object extra) {
                        // The replay is stored before the message is sent, so the handler finds it
                        // when it rebuilds the screen.
                        mTaskTimeReplay = (TaskTimeReplay) data;
                        Message msg = new Message();
                        msg.what = EVT_TIME_TASK_LOAD_SUCC;
                        mMainHandler.sendMessage(msg);
                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onError(Object data, Object extra) {
                        Message msg = new Message();
                        msg.what = EVT_TIME_TASK_LOAD_ERROR;
                        // extra is passed on as the error code, and the handler casts it to String
                        // when it builds the toast.
                        msg.obj = extra;
                        mMainHandler.sendMessage(msg);
                    }
                });
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if(ID_LOAD_PROGRESS_DIALOG == id){
            ProgressDialog ret = new ProgressDialog(this);
            ret.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
            ret.setCancelable(true);
            ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog = ret;
        }else{
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    /**
     * Copies the loaded replay into the checkbox and the repeat text. Any available value other
     * than VALUE_UNAVAILABLE checks the box. Any task mode other than VALUE_REPEAT_SINGLE shows
     * the everyday wording, so mode 2 shows everyday and mode 1 shows one time. Nothing happens
     * while no replay is loaded.
     */
    private void refresh() {
        if (mTaskTimeReplay != null) {
            int avail = mTaskTimeReplay.getAvailable();
            if (avail == Data.VALUE_UNAVAILABLE) {
                mAvailBtn.setChecked(false);
            } else {
                mAvailBtn.setChecked(true);
            }

            int taskMode = mTaskTimeReplay.getTaskMode();
            if (taskMode == Data.VALUE_REPEAT_SINGLE) {
                mRepeatView.setText(getString(R.string.str_repeate_hint,
                        getString(R.string.str_one_time)));
            } else {
                mRepeatView.setText(getString(R.string.str_repeate_hint,
                        getString(R.string.str_everyday)));
            }
        }
    }

    /**
     * Binds the views and wires the buttons, so it must run after setContentView. getListView
     * returns the ListActivity's own list, so the layout has to contain that list.
     */
    private void init() {
        mAddDeviceBtn = (ImageButton) findViewById(R.id.add_device);
        mEditBtn = (Button) findViewById(R.id.task_edit);
        mRepeatView = (TextView) findViewById(R.id.time_repeat_info);
        
        mMainPanel = findViewById(R.id.task_main_panel);
        mTitleView = (TextView) findViewById(R.id.task_title);
        mAddDeviceHintView = (TextView) findViewById(R.id.add_device_hint);
        mAvailBtn = (CheckBox) findViewById(R.id.avail_state);
        mBackBtn = (ImageButton) findViewById(R.id.go_back);
        mAvailBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox flips its checked state before onClick runs, so isChecked already
                // holds the state the user asked for, and that state is what gets uploaded.
                if (mAvailBtn.isChecked()) {
                    uploadTaskAvail(Data.VALUE_AVAILABLE);
                } else {
                    uploadTaskAvail(Data.VALUE_UNAVAILABLE);
                }

            }
        });

        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
        
        mAddDeviceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity(false);
            }
        });
        
        mEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity(true);
            }
        });

        mListView = getListView();
    }

    @SuppressWarnings("deprecation")
    private void uploadTaskAvail(int value) {
        showDialog(ID_LOAD_PROGRESS_DIALOG);
        CloudTimeImpl.getInstance().uploadTaskAvaiable(mWifiId,
                Integer.toString(value), new OnGetDataListener() {

                    @Override
                    public void onSucess(Object data, Object extra) {
                        Message msg = new Message();
                        msg.what = EVT_UPLOAD_TASK_AVAIL_SUCC;
                        mMainHandler.sendMessage(msg);
                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onError(Object data, Object extra) {
                        Message msg = new Message();
                        msg.obj = extra;
                        msg.what = EVT_UPLOAD_TASK_AVAIL_ERROR;
                        mMainHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Settles the checkbox once an upload has finished. On success it copies the box's state into
     * the cached replay, so a later refresh agrees with the box. On failure it flips the box back
     * to what it showed before the click and leaves the replay unchanged.
     */
    private void setTaskTimeAvailable(boolean succ) {
        int avail = Data.VALUE_AVAILABLE;
        if (succ) {
            if (mAvailBtn.isChecked()) {
                avail = Data.VALUE_AVAILABLE;
            } else {
                avail = Data.VALUE_UNAVAILABLE;
            }
        } else {   //sync failed
            mAvailBtn.setChecked(!mAvailBtn.isChecked()); // restore avail state
            return;
        }

        if (mTaskTimeReplay != null) {
            mTaskTimeReplay.setAvailable(avail);
        }
    }

    private void notifyDataChanged() {
        if (mCustAdapter != null) {
            mCustAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles each request outcome on the main thread, and every case closes the spinner first. A
     * successful load rebuilds the screen, and a failed load shows the error code carried in obj.
     * The two upload outcomes settle the checkbox and show a toast with the result.
     */
    private class MainUiHandler extends Handler {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVT_TIME_TASK_LOAD_SUCC:
                removeDialog(ID_LOAD_PROGRESS_DIALOG);
                ScenceConfig();
                break;
            case EVT_TIME_TASK_LOAD_ERROR:
                removeDialog(ID_LOAD_PROGRESS_DIALOG);
                showToastHint(getString(R.string.str_erro_code, (String)msg.obj));
                break;
            case EVT_UPLOAD_TASK_AVAIL_SUCC:
                removeDialog(ID_LOAD_PROGRESS_DIALOG);
                setTaskTimeAvailable(true);
                 // Read after setTaskTimeAvailable(true), which does not change the box on
                 // success, so the toast names the state that was just saved.
                 if(mAvailBtn.isChecked()){
                    showToastHint(getString(R.string.str_cloud_time_switch_on));
                 } else {
                     showToastHint(getString(R.string.str_cloud_time_switch_off));
                 }
                break;
            case EVT_UPLOAD_TASK_AVAIL_ERROR:
                removeDialog(ID_LOAD_PROGRESS_DIALOG);
                showToastHint(getString(R.string.str_fail));
                // Runs after the toast and flips the checkbox back.
                setTaskTimeAvailable(false);
                break;
            }
        }
    }
    
    /**
     * Opens CloudTimeEdit with VALUE_EDIT or VALUE_CREATE stored under Data.KEY, and passes the
     * same wifi id on.
     */
    private void startEditActivity(boolean isEdit){
        Intent intent = new Intent();
        intent.setClass(this, CloudTimeEdit.class);
        if(isEdit){
            intent.putExtra(Data.KEY, Data.VALUE_EDIT);
        }else{
            intent.putExtra(Data.KEY, Data.VALUE_CREATE);
        }
        intent.putExtra(Data.KEY_WIFIID, mWifiId);
        startActivity(intent);
    }

    /**
     * Logs each field of the cached replay, its error info when present, and every task with its
     * commands.
     */
    public void dump() {
        if (mTaskTimeReplay != null) {
            if(mTaskTimeReplay.getErrorInfo() != null){
                Log.d(TAG, "-----TaskTimeReplay--ErrorName:" +
                        mTaskTimeReplay.getErrorInfo().getErrorName());
                Log.d(TAG, "-----TaskTimeReplay--ErrorCode:" +
                        mTaskTimeReplay.getErrorInfo().getErrorCode());
            }
            
            
            Log.d(TAG, "-----TaskTimeReplay--avail:" + mTaskTimeReplay.getAvailable());
            Log.d(TAG, "-----TaskTimeReplay--customer id:" + mTaskTimeReplay.getCustomerid());
            Log.d(TAG, "-----TaskTimeReplay--update time:" + mTaskTimeReplay.getLastUpdateTime());
            Log.d(TAG, "-----TaskTimeReplay--status:" + mTaskTimeReplay.getStatus());
            Log.d(TAG, "-----TaskTimeReplay--taskMode:" + mTaskTimeReplay.getTaskMode());
            Log.d(TAG, "-----TaskTimeReplay--wifiID:" + mTaskTimeReplay.getWifiId());
            Log.d(TAG, "-----TaskTimeReplay--SignatureVerified:" + mTaskTimeReplay.getSignatureVerified());

            dumpTaskItem(mTaskTimeReplay.getTaskItemList());
        }
    }

    /**
     * Logs each task's exec time and each command's id, parameter and order. A null or empty list
     * is skipped at either level.
     */
    public void dumpTaskItem(List<TaskItem> taskItemList) {
        if (taskItemList == null || taskItemList.size() <= 0) {
            return;
        }
        for (TaskItem t : taskItemList) {
            Log.d(TAG, "-----dumpTaskItem--exceTime:" + t.getExectime());
            List<Cmd> cmdList = t.getCmdList();
            if (cmdList == null || cmdList.size() <= 0) {
                continue;
            }

            for (Cmd c : cmdList) {
                Log.d(TAG, "-----dumpTaskItem--cmdId:" + c.getCmdId());
                Log.d(TAG, "-----dumpTaskItem--cmdParam:" + c.getCmdParm());
                Log.d(TAG, "-----dumpTaskItem--cmdOrder:" + c.getCmdOrder());
            }
        }
    }

    /**
     * Returns true only when a replay is loaded, has no error info and holds at least one task. It
     * also sets mTaskItemList, which ScenceConfig reads right afterwards, so it must run before
     * the adapter is built.
     */
    private boolean hasTimedTaskData() {
        boolean ret = false;
        if (mTaskTimeReplay != null && mTaskTimeReplay.getErrorInfo() == null) {
            mTaskItemList = mTaskTimeReplay.getTaskItemList();
            if (mTaskItemList != null && mTaskItemList.size() > 0) {
                ret = true;
            }
        }

        return ret;
    }
    
    /**
     * Switches between two layouts. With tasks, it hides the add button and hint, shows the panel
     * and the edit button, and binds a new adapter. Without tasks, it shows only the add button
     * and hint. refresh runs only in the first branch, so the checkbox and repeat text are left
     * alone when there is nothing to show.
     */
    private void ScenceConfig() {
        if (hasTimedTaskData()) {
            mAddDeviceBtn.setVisibility(View.GONE);
            mMainPanel.setVisibility(View.VISIBLE);
            mAddDeviceHintView.setVisibility(View.GONE);
            mEditBtn.setVisibility(View.VISIBLE);
            // A new adapter is built on each load, so the list shows the latest replay.
            mCustAdapter = new CustAdapter(this,mTaskItemList);
            mListView.setAdapter(mCustAdapter);
            mListView.setClickable(false);
            refresh();
        }else{
            mAddDeviceBtn.setVisibility(View.VISIBLE);
            mMainPanel.setVisibility(View.GONE);
            mAddDeviceHintView.setVisibility(View.VISIBLE);
            mEditBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows one row per TaskItem: its run time, a day or night icon and a summary of its power and
     * temperature commands. A null list counts as empty.
     */
    private class CustAdapter extends BaseAdapter{
        private String TAG = CustAdapter.class.getSimpleName();
        private LayoutInflater mInfalter;
        private Context mContext;
        private List<TaskItem> mData;
        
        /**
         * Caches a row's child views in the view's tag, so a recycled row does not need
         * findViewById again.
         */
        private class ViewHolder{
            public ImageView mScenceView;
            public TextView mRunTimeView;
            public TextView mStateView;
        }
        
        public CustAdapter(Context ctx, List<TaskItem> data){
            mContext = ctx;
            mData = data;
            mInfalter = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mData != null? mData.size():0;
        }
        
        @Override
        public Object getItem(int position) {
            return mData != null? mData.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int pos = position;
            ViewHolder holder;
            if(convertView == null){
                convertView = mInfalter.inflate(R.layout.cloud_time_single_item, null);
                holder = new ViewHolder();
                holder.mScenceView = (ImageView)convertView.findViewById(R.id.sence_icon);
                holder.mRunTimeView = (TextView)convertView.findViewById(R.id.exec_time);
                holder.mStateView = (TextView)convertView.findViewById(R.id.run_state);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            
            TaskItem item = mData.get(pos);
            // A time earlier in the day than now gets the next-day wording. For example, at 14:20
            // a task set for 9:05 is shown with the next-day hint.
            boolean isNextDay = CommUtil.isNextDay(item.getExectime());
            if(isNextDay){
                holder.mRunTimeView.setText(mContext.getString(
                        R.string.str_next_day_hint, item.getExectime()));
            }else{
                holder.mRunTimeView.setText(item.getExectime());
            }
            
            if(CommUtil.isNight(item.getExectime())){
               holder.mScenceView.setImageResource(R.drawable.ic_night_black); 
            }else{
               holder.mScenceView.setImageResource(R.drawable.ic_day_black);
            }
            
            // Cleared first because a recycled row may still hold another task's text.
            holder.mStateView.setText("");
            List<Cmd> CmdList = item.getCmdList();
            if(CmdList != null && CmdList.size() > 0){
                // -1 means the command is absent. If a command id appears more than once, the last
                // one in the list wins.
                int temperature = -1;
                int powerState = -1;
                for(Cmd c:CmdList){
                    int cmdId = c.getCmdId();
                    int cmdPara = c.getCmdParm();
                    if (cmdId == Data.CMD_SET_POWER) {
                        powerState = cmdPara;
                    }
                    
                    if (cmdId == Data.CMD_SET_TEMPERATURE) {
                        temperature = cmdPara;
                    }
                }
                
                // Examples: power 1 with temperature 26 shows the power-on text with 26. Power 0
                // shows power off whatever the temperature. A temperature of 22 alone shows the
                // temperature hint. With neither command the row text stays blank.
                if (powerState != -1) {
                    if (powerState == Data.VALUE_POWER_OFF) {
                        holder.mStateView.setText(R.string.str_power_off);
                    } else {
                        if (temperature != -1) {
                            holder.mStateView.setText(mContext.getString(
                                    R.string.str_power_on_temperature_hint, temperature));
                        } else {
                            holder.mStateView.setText(R.string.str_power_on);
                        }
                    }
                } else {
                    if (temperature != -1) {
                        holder.mStateView.setText(mContext.getString(
                                R.string.str_temperature_hint, temperature));
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from
        // CloudTimeEdit, so the list is reloaded each time.
        loading();
    }
    
    private void showToastHint(String info){
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
