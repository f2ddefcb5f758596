/*
 * Serializable bean describing one JNDI data-source entry: its ID, name, character encoding and
 * comment, set through constructors or setters and read back unchanged.
 */
package com.jalnovia.biframe.dimtable.model;

import java.io.Serializable;
import java.util.Set;

public class DimTableJndi implements Serializable {

    private String jndiId;

    private String jndiName;

    private String jndiEncoding;

    private String jndiComment;
    
    public DimTableJndi() {
    }
    
    /**
     * Sets only jndiId, leaving name, encoding and comment null, which suits building a reference
     * by ID alone.
     */
    public DimTableJndi(String jndiId) {
    	this.jndiId=jndiId;
    }
    
    /** full constructor; dimtableDefines is not stored */
    public DimTableJndi(String jndiId, String jndiName, String jndiEncoding, String jndiComment, Set dimtableDefines) {
        // No field holds the set parameter and no getter returns it, so a caller that needs it
        // must keep its own reference.
        this.jndiId = jndiId;
        this.jndiName = jndiName;
        this.jndiEncoding = jndiEncoding;
        this.jndiComment = jndiComment;
    }

    public String getJndiId() {
        return this.jndiId;
    }

    public void setJndiId(String jndiId) {
        this.jndiId = jndiId;
    }

    public String getJndiName() {
        return this.jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }
  
    public String getJndiEncoding() {
        return this.jndiEncoding;
    }

    public void setJndiEncoding(String jndiEncoding) {
        this.jndiEncoding = jndiEncoding;
    }

    public String getJndiComment() {
        return this.jndiComment;
    }

    public void setJndiComment(String jndiComment) {
        this.jndiComment = jndiComment;
    }

}
