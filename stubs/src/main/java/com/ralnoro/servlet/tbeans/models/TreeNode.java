/*
 * Stand-in for the vendor platform: a tree node of the web tree bean, holding an id, the text shown, the URL it
 * links to and the frame it opens in.
 */
package com.ralnoro.servlet.tbeans.models;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNode extends DefaultMutableTreeNode {
    private String name;
    private String text;
    private String uRL;
    private String target;
    private String defaultImage;
    private String imageLocation;
    private boolean lastNode;

    public TreeNode(String name, String text) {
        this(name, text, null);
    }

    public TreeNode(String name, String text, String uRL) {
        super(text);
        this.name = name;
        this.text = text;
        this.uRL = uRL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        setUserObject(text);
    }

    public String getURL() {
        return uRL;
    }

    public void setURL(String uRL) {
        this.uRL = uRL;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getImageLocation() {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation) {
        this.imageLocation = imageLocation;
    }

    public boolean isLastNode() {
        return lastNode;
    }

    public void setLastNode(boolean lastNode) {
        this.lastNode = lastNode;
    }
}
