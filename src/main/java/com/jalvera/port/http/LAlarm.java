/*
 * Holds the alarm ID parsed from the latest-alarm reply.
 */
package com.jalvera.port.http;

class LAlarm {
	private int alarmID;

	public int getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}
}
