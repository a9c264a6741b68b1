/*
 * Mutable bean describing one plugin entry from a version query; every field is only stored and
 * returned by its getter and setter with no checks, so the Strings start as null and act as 0
 * until set.
 */
package com.garveren.lock.entity;

/**
 * 插件的信息（VersionPlugin 的返回）
 */
public class PartParamas {

	private int act;
	private String desc;
	private String downUrl;
	private String title;
	/**
	 * Size is kept as text exactly as given; nothing here parses it into a number.
	 */
	private String size;
	private String partName;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
