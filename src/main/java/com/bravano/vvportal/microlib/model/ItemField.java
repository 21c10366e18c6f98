package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * A custom (extend) field of a micro-library item, shown on its detail page.
 */
public class ItemField implements Serializable {
    /**
     * Serialized with its fields, so renaming or retyping a field breaks any stored serialized
     * copy.
     */
    public int parentItemId;
    public int itemId;
    public int fieldId;
    public int fieldType;
    public String contentHtml;
    public String fieldName;

    public ItemField(int parentItemId, int itemId, int fieldId, int fieldType, String contentHtml, String fieldName) {
        this.parentItemId = parentItemId;
        this.itemId = itemId;
        this.fieldId = fieldId;
        this.fieldType = fieldType;
        this.contentHtml = contentHtml;
        this.fieldName = fieldName;
    }
}
