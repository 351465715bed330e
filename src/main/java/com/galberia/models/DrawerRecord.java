/*
 * Holds one drawer menu entry: its display name, image resource id, active flag and the click
 * listener to run for it. All four values come in through the constructor and can be replaced
 * later through setters; the record draws nothing itself.
 */
package com.galberia.models;

import android.view.View;

public class DrawerRecord {

	/**
	 * Holds whatever listener was passed in, including null, so callers must check it before use.
	 */
	private View.OnClickListener onClickListener = null;
	private boolean isActive;
	private int imageResource;
	private String name;

	public DrawerRecord(String name, int resource, boolean isActive,View.OnClickListener listener) {
		this.onClickListener = listener;
		this.isActive = isActive;
		this.imageResource = resource;
		this.name = name;
	}

	public View.OnClickListener getOnDrawerItemClickListener() {
		return onClickListener;
	}

	public void setOnDrawerItemClickListener(
			View.OnClickListener OnClickListener) {
		onClickListener = OnClickListener;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
