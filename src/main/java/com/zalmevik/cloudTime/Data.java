/*
 * Constants shared by the cloud timer screens: intent extra keys and their mode values, enabled
 * and repeat codes, power and temperature command ids and values, and defaults.
 */
package com.zalmevik.cloudTime;

public class Data {
    public static final String KEY = "mode";
    public static final String KEY_WIFIID = "wifiId";
    public static final String VALUE_CREATE = "create";
    public static final String VALUE_EDIT = "edit";
    public static final String KEY_TASKMODE = "taskMode";
    public static final String KEY_TASK_ITEM_LIST = "taskItemList";
    public static final String KEY_AVAILABLE = "available";
    /**
     * Enabled flag values; CloudTimeMain uploads them as the text "1" or "0".
     */
    public static final int VALUE_AVAILABLE = 1;
    public static final int VALUE_UNAVAILABLE = 0;
    
    public static final int VALUE_REPEAT_SINGLE = 1;
    public static final int VALUE_REPEAT_EVERYDAY = 2;
    
    public static final int VALUE_POWER_ON = 1; // 开机
    public static final int VALUE_POWER_OFF = 0; // 关机
    public static final int CMD_ORDER_INDEX = 1;
    public static final int VALUE_MAX_TEMPERATURE = 32;
    public static final int VALUE_MIN_TEMPERATURE = 18;
    public static final int VALUE_DEFAULT_TEMPERATURE = 25;
    public static final int VALUE_DEFAULT_POWER = VALUE_POWER_ON;
    public static final String VALUE_DEFAULT_EXCE_TIME = "8:30";
    /**
     * Command ids that CustAdapter looks for in a task's command list to build its row summary.
     */
    public static final int CMD_SET_POWER = 4;
    public static final int CMD_SET_TEMPERATURE = 6;
}
