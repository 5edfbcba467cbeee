/*
 * Defines the diagnosis result levels and string keys for fault items, then gathers 65 of those
 * keys into diagnosisList in a fixed order. Each key's value repeats its field name character for
 * character. Every member is public static and not final, so any code can reassign a level, a key
 * or the whole array. The array copies the key references when the class initializes, so
 * reassigning a key field afterwards does not change the matching array entry, and replacing an
 * array entry does not change the field.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigDiagnosis {
	//诊断结果层次1-4
	public static int RESULT_NORMAL=0;//"运行正常"
	public static int RESULT_LOW_PRIORITY=1;//"系统故障"
	public static int RESULT_MEDIMUM_PRIORITY=2;//"系统异常"	
	public static int RESULT_HIGH_PRIORITY=3;//"环境湿度过高/过低"
	/**
	 * Highest level; a value above 4 has no named level here.
	 */
	public static int RESULT_CRITICAL_PRIORITY=4;//"室内温度过高/过低"
	/**
	 * First entry of diagnosisList, at index 0. The keys from here through driver_eeprom are
	 * declared before the array because Java rejects a static initializer that reads a
	 * later-declared static field by its simple name.
	 */
	public static String filter_reset="filter_reset"; //"空调滤网需要清洗"	                             
	public static String indoor_temp_sensor="indoor_temp_sensor"; //"室温传感器故障"	                 
	public static String indoor_temp_pipe_sensor="indoor_temp_pipe_sensor"; //"室内管温盘管传感器故障"	 
	public static String indoor_humidity_sensor="indoor_humidity_sensor"; //"湿度传感器故障"	         
	public static String indoor_machine_run="indoor_machine_run"; //"室内风机运行异常"	             
	public static String indoor_bars="indoor_bars"; //"电子杆动作异常"	                             
	public static String indoor_zero_voltage="indoor_zero_voltage"; //"过零点检测电路故障"	             
	/**
	 * Index 7 in diagnosisList; the next five keys, down to eeprom_communication, follow it at
	 * indexes 8 to 12 in declaration order.
	 */
	public static String indoor_outdoor_com="indoor_outdoor_com"; //"室内外机通信故障"	                 
	public static String display_communication="display_communication"; //"显示板通信故障"	             
	public static String keypad_communication="keypad_communication"; //"按键板通信故障"	                 
	public static String wifi_communication="wifi_communication"; //"无线模块通信故障"	                 
	public static String electric_communication="electric_communication"; //"电量模块通信故障"	         
	public static String eeprom_communication="eeprom_communication"; //"室内机EEPROM读写故障"	         
	public static String rev25="rev25"; //"EEPROM参数出厂错误
	/**
	 * Sits at index 13 in diagnosisList, directly after eeprom_communication.
	 */
	public static String outdoor_eeprom_error="outdoor_eeprom_error"; //"室外机EEPROM读写故障"	         
	public static String outdoor_pipe_sensor="outdoor_pipe_sensor"; //"室外冷媒管温传感器故障"	     
	public static String exhaust_sensor="exhaust_sensor"; //"压机排气温度传感器故障"	                 
	/**
	 * outdoor_temp_sensor is at index 16 in diagnosisList, and current_transformers follows
	 * directly at index 17.
	 */
	public static String outdoor_temp_sensor="outdoor_temp_sensor"; //"室外环温传感器故障"	             
	public static String power_transformers="power_transformers"; //"电源变压器疑似故障"	             
	public static String current_transformers="current_transformers"; //"电流互感器疑似故障"	             
	public static String outdoor_control_com="outdoor_control_com"; //"室外控制板通信故障"	             
	public static String IPM_overcurrent="IPM_overcurrent"; //"IPM过流"	                                 
	public static String IPM_overheat="IPM_overheat"; //"IPM过热"	                                     
	/**
	 * Declared before the bus voltage keys, yet in diagnosisList AC_overvoltage and
	 * AC_undervoltage sit at indexes 25 and 26, after outdoor_mach_maxcurrent at 24, so array
	 * positions cannot be derived from declaration order.
	 */
	public static String AC_overvoltage="AC_overvoltage"; //"AC电压过高"	                                 
	public static String AC_undervoltage="AC_undervoltage"; //"AC电压过低"	                             
	/**
	 * bus_overvoltage and bus_undervoltage take indexes 21 and 22, right after IPM_overheat at 20.
	 */
	public static String bus_overvoltage="bus_overvoltage"; //"母线电压过高"	                             
	public static String bus_undervoltage="bus_undervoltage"; //"母线电压过低"	                         
	public static String PFC_overcurrent_protect="PFC_overcurrent_protect"; //"失速堵转过流保护"	     
	public static String outdoor_mach_maxcurrent="outdoor_mach_maxcurrent"; //"室外机工作电流超过最大值"
	public static String outdoor_temp_lower="outdoor_temp_lower"; //"室外环境温度过低"	                 
	public static String exhaust_temp_higher="exhaust_temp_higher"; //"排气温度过高"	                 
	public static String compressor_shell_temp="compressor_shell_temp"; //"压缩机壳体温度过高"	         
	public static String indoor_anti_freeze_overload="indoor_anti_freeze_overload"; //"室内机防冻结过载保护" 
	public static String outdoor_mach_PFC="outdoor_mach_PFC"; //"室外机PFC过载保护"	                     
	public static String compressor_boot_failed="compressor_boot_failed"; //"压缩机启动失败"	             
	public static String compressor_lost_control="compressor_lost_control"; //"压缩机失控失步"	         
	public static String indoor_mach_abnormal="indoor_mach_abnormal"; //"疑似室内机异常"	                 
	public static String outdoor_pipe_overload="outdoor_pipe_overload"; //"室外机冷凝管过载保护"	     
	/**
	 * Index 36; from here to system_hypertonus at 40, the array follows declaration order.
	 */
	public static String refrigerant_leak="refrigerant_leak"; //"空调系统冷媒泄露异常"	                 
	public static String compressor_model_match="compressor_model_match"; //"压缩机模型匹配故障"	     
	public static String system_lowfrq_vibration="system_lowfrq_vibration"; //"系统机械低频共振异常"	 
	public static String outdoor_heat_sink_overtmp="outdoor_heat_sink_overtmp"; //"室外机散热片超温"	     
	public static String system_hypertonus="system_hypertonus"; //"压缩机运行刚度不足异常"	             
	public static String inverter_DC_overvoltage="inverter_DC_overvoltage"; //"直流电压过高"	             
	public static String inverter_DC_undervoltage="inverter_DC_undervoltage"; //"直流电压过低"	         
	public static String inverter_AC_overcurrent="inverter_AC_overcurrent"; //"交流侧过电流"	             
	public static String lost_control="lost_control"; //"电机失控"	                                     
	public static String estimated_speed_pulse="estimated_speed_pulse"; //"估算转速脉动过大组"	         
	public static String current_presumption_pulse="current_presumption_pulse"; //"电流估算脉动过大组"
	public static String inverter_IPM_edge="inverter_IPM_edge"; //"逆变IPM上下桥臂直通"	             
	public static String inverter_IPM_voltage="inverter_IPM_voltage"; //"逆变IPM欠压"	                 
	public static String PFC_IPM_edge="PFC_IPM_edge"; //"PFC IPM上下桥臂直通"	                         
	public static String PFC_IPM_voltage="PFC_IPM_voltage"; //"PFC IPM欠压"	                             
	public static String PFC_poweroff="PFC_poweroff"; //"PFC掉电"	                                         
	public static String PFC_overcurrent="PFC_overcurrent"; //"PFC过流"	                                 
	public static String DC_voltage="DC_voltage"; //"DC母线电压太低"	                                     
	public static String PFC_undervoltage="PFC_undervoltage"; //"PFC欠压"	                                 
	public static String AD_bias="AD_bias"; //"采样偏置存在很大偏差"	                                     
	public static String inverter_pwm_logic="inverter_pwm_logic"; //"IPM 6路PWM逻辑错误"	                 
	public static String inverter_pwm_init="inverter_pwm_init"; //"IPM 6路PWM初始化"	                     
	public static String PFC_PWM_logic="PFC_PWM_logic"; //"PFC 2PWM逻辑报错"	                             
	public static String PFC_PWM_init="PFC_PWM_init"; //"PFC 2路PWM初始化"	                             
	/**
	 * The spelling is kept as is in both the field name and the value; the array holds the value
	 * string, at index 60.
	 */
	public static String temprature_abnormal="temprature_abnormal"; //"初始化采样温度异常"	                 
	public static String current_sample_resistance="current_sample_resistance"; //"电流采样通道零点获取异常它故障"
	public static String motor_param_settings="motor_param_settings"; //"其它故障—电机参数设置"	         
	/**
	 * Index 63; only driver_eeprom, at 64, comes after it in the array.
	 */
	public static String MCE="MCE"; //"其它故障—MCE发送超时"	                                             
	public static String driver_eeprom="driver_eeprom";//"EEPROM参数读取异常"
	
	/**
	 * Holds 65 entries at indexes 0 to 64, so code that walks it by index or stores a position
	 * depends on this exact order. Inserting a key in the middle shifts every later index by one;
	 * for example, placing a key before MCE moves MCE from 63 to 64 and driver_eeprom from 64 to
	 * 65. The array length comes from the entries alone, with no separate count kept.
	 */
	public static String []diagnosisList={
	filter_reset,indoor_temp_sensor,indoor_temp_pipe_sensor,indoor_humidity_sensor,indoor_machine_run,indoor_bars,indoor_zero_voltage,
	indoor_outdoor_com,display_communication,keypad_communication,wifi_communication,electric_communication,eeprom_communication,outdoor_eeprom_error,
	outdoor_pipe_sensor,exhaust_sensor,outdoor_temp_sensor,current_transformers,
	outdoor_control_com,IPM_overcurrent,IPM_overheat,bus_overvoltage,bus_undervoltage,PFC_overcurrent_protect,
	outdoor_mach_maxcurrent,AC_overvoltage,AC_undervoltage,outdoor_temp_lower,exhaust_temp_higher,compressor_shell_temp,
	indoor_anti_freeze_overload,outdoor_mach_PFC,compressor_boot_failed,compressor_lost_control,indoor_mach_abnormal,outdoor_pipe_overload,
	refrigerant_leak,compressor_model_match,system_lowfrq_vibration,outdoor_heat_sink_overtmp,system_hypertonus,
	inverter_DC_overvoltage,inverter_DC_undervoltage,inverter_AC_overcurrent,lost_control,estimated_speed_pulse,current_presumption_pulse,inverter_IPM_edge,
	inverter_IPM_voltage,PFC_IPM_edge,PFC_IPM_voltage,PFC_poweroff,PFC_overcurrent,DC_voltage,
	PFC_undervoltage,AD_bias,inverter_pwm_logic,inverter_pwm_init,PFC_PWM_logic,PFC_PWM_init,
	temprature_abnormal,current_sample_resistance,motor_param_settings,MCE,
    driver_eeprom	
	};

	
}
