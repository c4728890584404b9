/*
 * Lets CommonServiceAdapters pick a row layout for each item.
 */
package com.jalvera.ui.adapter;

public interface IsUser {

	public boolean isUser();
}
