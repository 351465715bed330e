/*
 * Holds one card design as parsed from JSON through the @SerializedName keys: its background
 * image, card type, numeric design id and creation and update values. The timestamps stay as the
 * strings the response supplies and are not parsed here. The class is Serializable, so an instance
 * can be passed as a whole object.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardDesigns implements Serializable {
    private static final long serialVersionUID = 7155404418241756330L;
    @SerializedName("background_image")
    private String backgroundImage;
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Unlike the other fields this is a primitive int, so it reads 0 rather than null when the
     * JSON omits it.
     */
    @SerializedName("design_id")
    private int designId;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getDesignId() {
        return designId;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
