/*
 * Plain holder for one history entry: a pupil distance and a date, both strings that
 * HistoryAdapter shows as they are.
 */
package com.velvovik.camerameasure.history;

public final class HistoryItem {
	public String pupilDistance, date;
	
	public HistoryItem(String pupilDistance, String date) {
		this.pupilDistance = pupilDistance;
		this.date = date;
	}
}
