/*
 * Callback registered through OffersManager.setPointsChangeListener; it receives an int points
 * value.
 */
package com.dalveno.C9Alarm.bw;

public interface PointsChangeListener {
	public abstract void onPointsChanged(int points);
}
