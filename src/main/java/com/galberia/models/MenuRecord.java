/*
 * Gson model of one menu item. Its dietary flags arrive as strings and are read as booleans
 * through convertStringToBoolean. The numeric id is parsed lazily from the string "id" and cached
 * in the int field, which uses -1 as its not-yet-parsed marker. The selected flag is local UI
 * state.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuRecord implements Serializable {
	private static final long serialVersionUID = -6918960253405587168L;

	/**
	 * Each flag getter treats null as false and any string other than "0" as true.
	 */
	@SerializedName("vegetarian")
	private String categoryVegetarian = null;

	@SerializedName("organic")
	private String categoryOrganic = null;

	@SerializedName("glutenfree")
	private String categoryGlutenfree = null;

	@SerializedName("lowcarb")
	private String categoryLowcarb = null;

	@SerializedName("spicy")
	private String categorySpicy = null;

	@SerializedName("dairyfree")
	private String categoryDairyfree = null;

	@SerializedName("lowfat")
	private String categoryLowfat = null;

	@SerializedName("id")
	private String idRaw = null;

	// Separate JSON name so it does not clash with idRaw's "id"
	@SerializedName("placeholder_menu_id")
	private int id = -1;

	@SerializedName("Product_name")
	private String productName = null;

	@SerializedName("description")
	private String description = null;


	/**
	 * Has no annotation, so Gson maps it under the field name "selected".
	 */
	private boolean selected = false;

	public boolean isCategoryVegetarian() {
		return convertStringToBoolean(categoryVegetarian);
	}

	public void setCategoryVegetarian(String categoryVegetarian) {
		this.categoryVegetarian = categoryVegetarian;
	}

	public boolean isCategoryOrganic() {
		return convertStringToBoolean(categoryOrganic);
	}

	public void setCategoryOrganic(String categoryOrganic) {
		this.categoryOrganic = categoryOrganic;
	}

	public boolean isCategoryGlutenfree() {
		return convertStringToBoolean(categoryGlutenfree);
	}

	public void setCategoryGlutenfree(String categoryGlutenfree) {
		this.categoryGlutenfree = categoryGlutenfree;
	}

	public boolean isCategoryLowcarb() {
		return convertStringToBoolean(categoryLowcarb);
	}

	public void setCategoryLowcarb(String categoryLowcarb) {
		this.categoryLowcarb = categoryLowcarb;
	}

	public boolean isCategorySpicy() {
		return convertStringToBoolean(categorySpicy);
	}

	public void setCategorySpicy(String categorySpicy) {
		this.categorySpicy = categorySpicy;
	}

	public boolean isCategoryDairyfree() {
		return convertStringToBoolean(categoryDairyfree);
	}

	public void setCategoryDairyfree(String categoryDairyfree) {
		this.categoryDairyfree = categoryDairyfree;
	}

	public boolean isCategoryLowfat() {
		return convertStringToBoolean(categoryLowfat);
	}

	public void setCategoryLowfat(String categoryLowfat) {
		this.categoryLowfat = categoryLowfat;
	}

	public int getId() {
		// On the first call, idRaw "42" is parsed and cached as 42. When idRaw is null or not
		// numeric, the exception is printed and id stays -1, so parsing is retried on every call.
		if(id == -1) {
			try {
				id = Integer.parseInt(idRaw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * Any value other than -1 set here takes precedence, and idRaw is then never parsed.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * "0" gives false; "1", "yes" or "" give true. A null value throws inside the try, which is
	 * caught, so the result stays false.
	 */
	private boolean convertStringToBoolean(String value) {
		boolean retValue = false;
		try {
			if (!value.equals("0")) {
				retValue = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
