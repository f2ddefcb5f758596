package com.jalnovia.biframe.dimtable.model;

import java.io.Serializable;

/**
 * One entry of a drop-down list of a dimension: the name shown (label) and the code (value).
 */
public class LabelValueBean implements Serializable {

    private String label;

    private String value;

    public LabelValueBean() {
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
