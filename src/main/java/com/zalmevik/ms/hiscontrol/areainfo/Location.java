/*
 * A plain record for one area row: name, initial, code, level, parent id and id, with a
 * field-by-field clone.
 */
package com.zalmevik.ms.hiscontrol.areainfo;

public class Location implements Cloneable {
	
	public void setName(final String Name) {
		name = Name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setAreaId(final int id) {
		areaId = id;
	}
	
	public int getId() {
		return areaId;
	}
	
	public void setAreaCode(final int code) {
		areaCode = code;
	}
	
	public int getAreaCode() {
		return areaCode;
	}
	
	public void setAreaLevel(final int level) {
		areaLevel = level;
	}
	
	public int getAreaLevel(){
		return areaLevel;
	}
	
	public void setInitial(final String alpha) {
		initial = alpha;
	}
	
	public String getInitial() {
		// substring(0) returns the same text, and it throws if no initial was set.
		return initial.substring(0);
	}
	
	public void setParentId(final int id) {
		parentId = id;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	private String name;
	private String initial;
	private int areaCode;
	private int areaLevel;
	private int parentId;
	private int areaId;
}
