/*
 * One page of results: paging numbers that have no accessors, plus the entity list with a getter
 * and a setter.
 */
package com.jalvera.domain;

import java.util.List;

/**
 * 分页结果 "pageResult"
 */
public class PageResult<T> {
	private int pageIndex;
	private int pageSize;
	private int rowCount;
	private List<T> entityList;

	public List<T> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<T> entityList) {
		this.entityList = entityList;
	}
}
