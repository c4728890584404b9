/*
 * One row of a string key-value table stored through xUtils annotations. The key is the primary
 * key and is not generated, so each key has exactly one row.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * KVStore 的一行: key -> value
 */
@Table(name = "KVDBEntity")
public class KVDBEntity {
	@Id(column = "key")
	@NoAutoIncrement
	private String key;
	@Column(column = "value")
	private String value;

	/**
	 * No-arg constructor that the database library needs to build rows when reading.
	 */
	public KVDBEntity() {
	}

	public KVDBEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
