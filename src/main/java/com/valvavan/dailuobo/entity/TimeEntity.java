/*
 * Pickup slot with a read-only id, time and status, plus a selected flag that starts false.
 * Nothing here stops several slots from being selected at once.
 */
package com.valvavan.dailuobo.entity;

/**
 * 自提时间段
 */
public class TimeEntity {

	private String pickupId;
	private String pickupTime;
	private String pickupStatus;
	private boolean selected;

	public String getPickupId() {
		return pickupId;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public String getPickupStatus() {
		return pickupStatus;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
