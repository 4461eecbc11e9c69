/*
 * Names a group and holds its list of init commands. getInitList returns the live list, so callers
 * add commands to it in place.
 */
package com.obdenix.sab.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组缓存初始化命令(CacheCommander), 按组加载和重载.
 */
public class InitGroup {
	private String groupName;
	private List initList = new ArrayList();

	public InitGroup(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public List getInitList() {
		return initList;
	}

	public void setInitList(List initList) {
		this.initList = initList;
	}
}
