/*
 * Reports every local and entity pair as changed, whatever the two objects hold.
 */
package com.jalvera.domain.module.util;

public class LocalEntityUtil {

	public static boolean isChanged(Object local, Object entity) {
		return true;
	}

}
