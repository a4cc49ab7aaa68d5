/*
 * A plain Serializable holder of an enable switch, a validity length, a custom product id and a
 * product id, with getters and setters and no logic. Because the class is Serializable, renaming
 * or retyping a field changes its serialized form.
 */
package com.zentafen.library.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure, and any change
 * to the fields alters it.
 */
public class BeginnersInfo implements Serializable {

    private boolean enable;
    private long validSeconds;
    private String customProductId;
    private String productId;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getValidSeconds() {
        return validSeconds;
    }

    public void setValidSeconds(long validSeconds) {
        this.validSeconds = validSeconds;
    }

    public String getCustomProductId() {
        return customProductId;
    }

    public void setCustomProductId(String customProductId) {
        this.customProductId = customProductId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
