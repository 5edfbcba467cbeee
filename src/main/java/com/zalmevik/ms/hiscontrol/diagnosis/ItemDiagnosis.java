/*
 * Holds one diagnosis check item: its name, numeric type and result description.
 */
package com.zalmevik.ms.hiscontrol.diagnosis;

public class ItemDiagnosis
{
    /** 检测项目名称 */
    public String itemName = "";
    /** 检测项目类型 */
    public int itemType = 0;
    /** 返回值描述 */
    public String itemDesc = "";
}
