/*
 * Serializable option record with a product code, a description and a creation date, held in plain
 * fields with getters and setters and no checks on any value.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A product option, keyed by its code.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 761380750662964314L;

    /**
     * Serves as the key; there is no other id, so the code alone tells products apart.
     */
    private String productCode;
    private String description;
    private Date createDate;

    public Product() {
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
