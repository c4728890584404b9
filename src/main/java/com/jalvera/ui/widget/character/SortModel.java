package com.jalvera.ui.widget.character;

import com.jalvera.domain.entity.system.Brand;

/**
 * 品牌列表的一行：type 0 为品牌，type 1 为字母标题
 */
public class SortModel {
	public int type;
	public int sectionPosition;
	public int listPosition;
	private Brand brand;
	private String name;
	private String sortLetters;

	public SortModel(int type) {
		this.type = type;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
