/*
 * Binds a list of scheduled TaskItem entries to ListView rows, each showing a run time, a day or
 * night icon, a power switch, a temperature and, in multiple-choice mode, a selection checkbox.
 * getView reads each item's command list to set the row's switch and temperature. It then attaches
 * click handlers that write edits straight back into the same TaskItem objects through the
 * synchronized helpers. Time and temperature edits go through ExceTimeDialog and
 * TemperatureDialog, whose callbacks reach the row through the private IDataChangedListener. A row
 * view's tag holds its ViewHolder, and the temperature view's tag holds the current temperature as
 * a string that the switch and temperature handlers parse.
 */
package com.zalmevik.cloudTime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.wgapi.Cmd;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskItem;
import com.zalmevik.ms.control.R;

import java.util.List;

/**
 * The adapter keeps the list it was given rather than a copy, so every edit made in a row changes
 * the TaskItem objects the caller holds. The ListView is kept so rows can read and set its choice
 * mode and checked positions.
 */
public class CardAdapter extends BaseAdapter{
    private List<TaskItem> mData;
    private Context mContext;
    private OnItemCheckedListener mItemSelectedListener;
    
    private LayoutInflater mInfalter;
    private ListView mListView;
    
    private String TAG = CardAdapter.class.getSimpleName();
    
    /**
     * Opaque ARGB text colours: the first marks the temperature label and value as disabled, and
     * the other two are used for label and value while the switch is on.
     */
    private int TEXT_DISABLE_COLOR = 0xFFcccbcb;
    private int TEXT_ENABLE_COLOR = 0xFF343434;
    private int TEXT_CONTEXT_ENABLE_COLOR = 0xffa9a9a9;
    
    /**
     * Called after a row's checkbox click has updated the ListView's checked state; parent is
     * passed as null and id as 0, so only the view and position carry information.
     */
    public interface OnItemCheckedListener {
        public void OnItemChecked(AdapterView<?> parent, View view,
                int position, long id);
    }
    
    
    public CardAdapter(Context ctx, ListView list, List<TaskItem> info) {
        super();
        this.mContext = ctx;
        this.mData = info;
        this.mListView = list;
        mInfalter = LayoutInflater.from(ctx);
    }
    
    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.mItemSelectedListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The id is the position itself, so an id follows the slot and not the item if the list is
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        public CheckBox mCheckBox;
        public TextView mRunTimeView;
        public ImageView mScenseImage;
        public CheckBox mSwithBtn;
        public View mRunTimeContainer;
        public View mTemperatureContainer;
        public View mCheckBoxContainer;
        
        public TextView mTemperatureTag;
        public TextView mTemperatureView;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder holder = null;
        // A row is inflated and its holder built only when the ListView offers no view to recycle;
        // otherwise the holder saved in the tag is reused.
        if (null == convertView) {
            convertView = mInfalter.inflate(R.layout.cloud_time_card_item, null);
            holder = new ViewHolder();
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.item_check);
            holder.mRunTimeView = (TextView) convertView
                    .findViewById(R.id.item_run_time);
            
            holder.mScenseImage = (ImageView) convertView.findViewById(R.id.item_sence_icon);
            holder.mSwithBtn = (CheckBox) convertView.findViewById(R.id.item_switch);
            holder.mCheckBoxContainer=convertView.findViewById(R.id.item_check_container);
            
            holder.mTemperatureContainer = convertView.findViewById(R.id.temperature_container);
            holder.mRunTimeContainer = convertView.findViewById(R.id.run_time_container);
            
            holder.mTemperatureTag = (TextView) convertView.findViewById(R.id.item_temperature_tag);
            holder.mTemperatureView = (TextView) convertView.findViewById(R.id.item_set_temperature);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskItem item = mData.get(pos);
        // The checkbox only mirrors the ListView's own checked state, so a recycled row shows the
        // state for its new position rather than its old one.
        if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            holder.mCheckBoxContainer.setVisibility(View.VISIBLE);
            if (mListView.isItemChecked(pos)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }

        } else {
            holder.mCheckBoxContainer.setVisibility(View.GONE);
        }

        final ViewHolder holder1 = holder;
        // Listeners are set again on every bind, replacing those from the row's previous position,
        // so the pos and holder1 captured here match the item now shown.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder1.mCheckBox.isChecked()) {
                    mListView.setItemChecked(pos, true);

                } else {
                    mListView.setItemChecked(pos, false);
                }

                if (mItemSelectedListener != null) {
                    mItemSelectedListener.OnItemChecked(null, v, pos, 0);
                }

            }

        });

        String runTime = item.getExectime();

        holder.mRunTimeView.setText(runTime);

        // The icon comes from CommUtil.isNight on the execution time string, the same test used
        // after the time is edited through the dialog.
        if (CommUtil.isNight(item.getExectime())) {
            holder.mScenseImage.setImageResource(R.drawable.ic_night_grey);
        } else {
            holder.mScenseImage.setImageResource(R.drawable.ic_day_grey);
        }
        
        // A recycled row starts switched off at the default temperature.
        showSwitchedOff(holder);
        // command 4 is the on/off switch, command 6 carries the temperature
        List<Cmd> cmdList = item.getCmdList();
        if (cmdList != null) {
            // Commands are applied in list order, so if a list has more than one power or
            // temperature command the last one decides the row. A temperature command also sets
            // the tag that the switch and temperature handlers later parse.
            for (Cmd cmd : cmdList) {
                int id = cmd.getCmdId();
                int key = cmd.getCmdParm();
                cmd.getCmdParm();
                if (id == Data.CMD_SET_POWER) {
                    if (key == Data.VALUE_POWER_ON) {
                        holder.mSwithBtn.setChecked(true);
                        holder.mTemperatureContainer.setEnabled(true);
                        setTemperatureEnbale(holder, true);
                    } else {
                        showSwitchedOff(holder);
                    }
                } else if (id == Data.CMD_SET_TEMPERATURE) {
                    holder.mTemperatureView.setText(mContext.getString(R.string.str_set_temperature_hint, Integer.toString(key)));
                    holder.mTemperatureView.setTag(Integer.toString(key));                        
                }
            }         
        }
           

       // Switching on sets the power command's parameter, removes the first temperature command
       // and appends a new one holding the temperature from the tag. Switching off removes that
       // command, so the task carries no temperature. updateCmdInfo only edits an existing power
       // command, so a task without one gains none here.
       holder.mSwithBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder1.mSwithBtn.isChecked()) {
                    updateCmdInfo(pos, Data.CMD_SET_POWER, Data.VALUE_POWER_ON);
                    holder1.mTemperatureContainer.setEnabled(true);
                    setTemperatureEnbale(holder1, true);
                    removeTemperatureCmd(pos);
                    addTemperatureCmd(pos, Integer.parseInt((String)holder1.mTemperatureView.getTag()));
                } else {
                    updateCmdInfo(pos, Data.CMD_SET_POWER, Data.VALUE_POWER_OFF);
                    holder1.mTemperatureContainer.setEnabled(false);
                    setTemperatureEnbale(holder1, false);
                    removeTemperatureCmd(pos);
                }
            }

       });

       // The dialog opens at the temperature in the tag; a chosen value updates the label, the tag
       // and the existing temperature command, if any. While the switch is off the container is
       // disabled and so gets no clicks.
       holder.mTemperatureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDataChangedListener listener = new IDataChangedListener() {
                    @Override
                    public void onChanged(String data) {
                        holder1.mTemperatureView.setText(mContext.getString(R.string.str_set_temperature_hint, Integer.parseInt(data)));
                        holder1.mTemperatureView.setTag(data);  
                        updateCmdInfo(pos, Data.CMD_SET_TEMPERATURE, Integer.parseInt(data));
                    }
                };
                showTemperatureDialog(Integer.parseInt((String)holder1.mTemperatureView.getTag()), listener);
            }

       });
       // The current text, such as "7:30", seeds the dialog; the chosen time replaces the text, is
       // written to the item and picks the day or night icon again.
       holder.mRunTimeContainer.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               IDataChangedListener listener = new IDataChangedListener() {
                  @Override
                  public void onChanged(String data) {
                      holder1.mRunTimeView.setText(data);
                      updateExecTime(pos, data);
                      
                      if (CommUtil.isNight(data)) {
                          holder1.mScenseImage.setImageResource(R.drawable.ic_night_grey);
                      } else {
                          holder1.mScenseImage.setImageResource(R.drawable.ic_day_grey);
                      }
                  } 
               };
               showRunTimeAlert(holder1.mRunTimeView.getText().toString(), listener);
          }

      });

        return convertView;
    }

    private interface IDataChangedListener {
        public void onChanged(String data);
    }
    
    /**
     * Resets a row to the off look with the default temperature in both label and tag. getView
     * calls it before reading commands so a recycled row keeps nothing from its previous item.
     */
    private void showSwitchedOff(ViewHolder holder) {
        holder.mSwithBtn.setChecked(false);
        holder.mTemperatureContainer.setEnabled(false);
        setTemperatureEnbale(holder, false);
        holder.mTemperatureView.setText(mContext.getString(R.string.str_set_temperature_hint, Integer.toString(Data.VALUE_DEFAULT_TEMPERATURE)));
        holder.mTemperatureView.setTag(Integer.toString(Data.VALUE_DEFAULT_TEMPERATURE));
    }

    /**
     * Only text colours change here; whether the temperature container takes clicks is set
     * separately by setEnabled at each call site.
     */
    private void setTemperatureEnbale(ViewHolder holder, boolean enalbe) {
        if (enalbe) {           
            holder.mTemperatureTag.setTextColor(TEXT_ENABLE_COLOR);
            holder.mTemperatureView.setTextColor(TEXT_CONTEXT_ENABLE_COLOR);
        } else {
            holder.mTemperatureTag.setTextColor(TEXT_DISABLE_COLOR);
            holder.mTemperatureView.setTextColor(TEXT_DISABLE_COLOR);
        }
    }
    
    /**
     * Writes the new time into the item unless item or time is null. Like the other synchronized
     * helpers it locks the adapter, so these list edits do not interleave with each other.
     */
    private synchronized boolean updateExecTime(int pos, String exectime) {
        boolean bRet = false;
        TaskItem entity = mData.get(pos);
        if (entity != null && exectime != null) {
            entity.setExectime(exectime);
        }
        return bRet;
    }
    
    /**
     * Appends a temperature command with order 2 only when the item already has a command list; an
     * item with a null list is left unchanged.
     */
    private synchronized void addTemperatureCmd(int pos, int value) {
        TaskItem entity = mData.get(pos);
        if (entity != null && entity.getCmdList() != null) {
            List<Cmd> list = entity.getCmdList();
            
            Cmd cmd = new Cmd();
            cmd.setCmdId(Data.CMD_SET_TEMPERATURE);
            cmd.setCmdParm(value);
            cmd.setCmdOrder(2);
        
            list.add(cmd);
        }
    }

    /**
     * Removes only the first temperature command found. The search finishes before the removal, so
     * the list is not changed while the for-each loop is iterating it.
     */
    private synchronized void removeTemperatureCmd(int pos) {
        TaskItem entity = mData.get(pos);
        if (entity != null && entity.getCmdList() != null) {
            List<Cmd> list = entity.getCmdList();
            Cmd removeCmd = null;
            for (Cmd cmd : list) {
                if (cmd.getCmdId() == Data.CMD_SET_TEMPERATURE) {
                    removeCmd = cmd;
                    break;
                }
            }
            
            if (removeCmd != null) {
                list.remove(removeCmd);
            }
        }
    }
        
    /**
     * Sets the parameter on every command whose id equals key and adds no command when none
     * matches. The result is never read by its callers.
     */
    private synchronized boolean updateCmdInfo(int pos, int key, int value) {
        boolean bRet = false;
        TaskItem entity = mData.get(pos);
        if (entity != null && entity.getCmdList() != null) {
            List<Cmd> list = entity.getCmdList();
            for (Cmd cmd : list) {
                if (cmd.getCmdId() == key) {
                    cmd.setCmdParm(value);
                }
            }
        }
        
        return bRet;
    }
    
    
    /**
     * The starting temperature goes to TemperatureDialog in the bundle under "temp". Only
     * notifyTemperatureInfo is forwarded, as a decimal string that onChanged parses back into an
     * int.
     */
    private void showTemperatureDialog(int temp, final IDataChangedListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("temp", temp);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Dialog timeDialog = new TemperatureDialog(mContext, R.style.dialog_style,
                wm, new ITimeTaskInfoCallBack() {

                    @Override
                    public void notifyDateInfo(int hour, int min) {

                    }

                    @Override
                    public void notifyTemperatureInfo(int temperature) {
                        listener.onChanged(Integer.toString(temperature));
                    }

                    @Override
                    public void notifyRepeatInfo(int result) {

                    }
                }, bundle);

        timeDialog.show();
    }
    
    /**
     * Precondition: time holds an integer hour and minute on either side of a colon, such as
     * "7:30"; otherwise split or parseInt throws before any dialog is shown.
     */
    private void showRunTimeAlert(String time, final IDataChangedListener listener) {
        Bundle bundle = new Bundle();
        String[] timeStr = time.split(":");
        bundle.putInt("hour", Integer.parseInt(timeStr[0]));
        bundle.putInt("min", Integer.parseInt(timeStr[1]));

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // The dialog starts from the hour and minute passed in the bundle, and only notifyDateInfo
        // is forwarded to the row.
        Dialog timeDialog = new ExceTimeDialog(mContext, R.style.dialog_style,
                wm, new ITimeTaskInfoCallBack() {

                    @Override
                    public void notifyDateInfo(int hour, int min) {

                        // Hour 7 with minute 30 gives "7:30", and minute 0 gives "7:00" instead of
                        // "7:0", so the text still has a colon-separated hour and minute that this
                        // method can parse on the next edit.
                        if (min == 0) {
                            listener.onChanged(hour + ":" + "00");
                        } else {
                            listener.onChanged(hour + ":" + min);
                        }
                    }

                    @Override
                    public void notifyTemperatureInfo(int temperature) {
                       
                    }

                    @Override
                    public void notifyRepeatInfo(int result) {
                      
                    }
                }, bundle);

        timeDialog.show();

    }
    
}
