package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;

public class ScratchItem implements Serializable {

	private static final long serialVersionUID = -5423221727488998760L;
	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("scratch_id")
	private int scratchId;

	/**
	 * Only http or https URLs are returned as they are. A missing URL comes back as null. Other
	 * values are prefixed with the resource prefix.
	 */
	public String getImageUrl() {
		if (imageUrl == null) {
			return null;
		}
		if (URLUtil.isNetworkUrl(imageUrl))
			return imageUrl;
		else
			return AppSpecificConstatnts.getResourcePrefix() + imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getScratchId() {
		return scratchId;
	}

	public void setScratchId(int scratchId) {
		this.scratchId = scratchId;
	}

}
