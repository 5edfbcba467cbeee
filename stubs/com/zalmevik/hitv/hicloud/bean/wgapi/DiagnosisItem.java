// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one line of a device diagnosis.
package com.zalmevik.hitv.hicloud.bean.wgapi;

public class DiagnosisItem {
    private String itemName;
    private String itemCode;
    private String itemDesc;

    public void setItemName(String itemName) { this.itemName = itemName; }
    public void setItemCode(String itemCode) { this.itemCode = itemCode; }
    public String getItemDesc() { return itemDesc; }
    public void setItemDesc(String itemDesc) { this.itemDesc = itemDesc; }
}
