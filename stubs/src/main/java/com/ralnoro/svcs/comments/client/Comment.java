/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.comments.client.Comment), written from the callers in this program:
 * only the members they use. A comment on an object (type and id); the comment service gives it its id.
 */
package com.ralnoro.svcs.comments.client;

import java.util.Date;

public class Comment {
    private Long id;
    private String author;
    private Date createdOn;
    private String elementId;
    private String objectId;
    private long objectType;
    private String subject;
    private String text;

    public Comment() {
    }

    public Object getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getText() {
        return text;
    }

    String getElementId() {
        return elementId;
    }

    String getObjectId() {
        return objectId;
    }

    long getObjectType() {
        return objectType;
    }

    public String getSubject() {
        return subject;
    }

    public void setAuthor(String value) {
        this.author = value;
    }

    public void setCreatedOn(Date date) {
        this.createdOn = date;
    }

    public void setElementId(String value) {
        this.elementId = value;
    }

    public void setObjectId(String value) {
        this.objectId = value;
    }

    public void setObjectType(long l) {
        this.objectType = l;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    public void setText(String value) {
        this.text = value;
    }
}
