/*
 * Gson model of a menu category whose item ids arrive as strings. getMenuItemsId converts them to
 * integers on first call and caches the list, while the selected flag and the spannable text hold
 * UI state.
 */
package com.galberia.models;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuCategory implements Serializable {
	private static final long serialVersionUID = 5597986330354914955L;
	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("menu_items")
	private ArrayList<String> menuItemsIdRaw;

	/**
	 * transient, so both Java serialization and Gson skip it, and a deserialized copy holds null.
	 */
	private transient SpannableStringBuilder spannableCategories = null;

	private ArrayList<Integer> menuItemsId = null;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Converts once and caches; null or non-numeric entries are skipped, so ["3", null, "x", "7"]
	 * gives [3, 7]. Returns null when the raw list is absent, and a list set through
	 * setMenuItemsId is returned without conversion.
	 */
	public ArrayList<Integer> getMenuItemsId() {
		if (menuItemsId == null && menuItemsIdRaw != null) {
			menuItemsId = new ArrayList<>();
			for (int menuIdx = 0; menuIdx < menuItemsIdRaw.size(); menuIdx++) {
				if(menuItemsIdRaw.get(menuIdx) != null) {
					try {
						menuItemsId.add(Integer.parseInt(menuItemsIdRaw.get(menuIdx)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return menuItemsId;
	}

	public void setMenuItemsId(ArrayList<Integer> menuItemsId) {
		this.menuItemsId = menuItemsId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public SpannableStringBuilder getSpannableCategories() {
		return spannableCategories;
	}

	public void setSpannableCategories(SpannableStringBuilder spannableCategories) {
		this.spannableCategories = spannableCategories;
	}
}
