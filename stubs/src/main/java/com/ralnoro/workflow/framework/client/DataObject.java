/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.DataObject), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Date;
import java.util.List;

public class DataObject {

    public Date getDate() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getDate");
    }

    public List getItemList() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getItemList");
    }

    public Number getNumber() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getNumber");
    }

    public String getText() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getText");
    }

    public TypeEnum getType() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getType");
    }

    public Object getURL() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getURL");
    }

    public Object getXMLValue() throws DataFormatException {
        throw new UnsupportedOperationException("stand-in: DataObject.getXMLValue");
    }

    public static enum TypeEnum {
        DATE, EMAIL, ITEM_LIST, NUMBER, TEXT, URL, XML_OBJECT;
    }
}
