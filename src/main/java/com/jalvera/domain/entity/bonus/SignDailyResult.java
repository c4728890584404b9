/*
 * Pairs the points from a daily sign-in with the length of the sign-in streak, both plain ints
 * stored as given.
 */
package com.jalvera.domain.entity.bonus;

public class SignDailyResult {
	private int point;
	private int continuouslySignDay;
	public void setPoint(int point) {
		this.point = point;
	}
	public void setContinuouslySignDay(int continuouslySignDay) {
		this.continuouslySignDay = continuouslySignDay;
	}
	public int getPoint() {
		return point;
	}
	public int getContinuouslySignDay() {
		return continuouslySignDay;
	}
}
