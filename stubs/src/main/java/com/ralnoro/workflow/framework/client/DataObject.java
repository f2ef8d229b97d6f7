/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.DataObject), written from the callers in this program:
 * only the members they use. A data object of a workflow as the service hands it out: its type and a copy of its value; a
 * getter of another type than the declared one fails as a DataFormatException.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Date;
import java.util.List;

public class DataObject {
    private final TypeEnum type;
    private final Object value;

    DataObject(TypeEnum type, Object value) {
        this.type = type;
        this.value = value;
    }

    private Object value(TypeEnum... types) throws DataFormatException {
        for (TypeEnum t : types) {
            if (t == type) {
                return value;
            }
        }
        throw new DataFormatException("the data object is of type " + type);
    }

    public Date getDate() throws DataFormatException {
        return (Date) value(TypeEnum.DATE);
    }

    public List getItemList() throws DataFormatException {
        return (List) value(TypeEnum.ITEM_LIST);
    }

    public Number getNumber() throws DataFormatException {
        return (Number) value(TypeEnum.NUMBER);
    }

    public String getText() throws DataFormatException {
        Object text = value(TypeEnum.TEXT, TypeEnum.EMAIL);
        return text == null ? null : text.toString();
    }

    public TypeEnum getType() throws DataFormatException {
        return type;
    }

    public Object getURL() throws DataFormatException {
        return value(TypeEnum.URL);
    }

    public Object getXMLValue() throws DataFormatException {
        return value(TypeEnum.XML_OBJECT);
    }

    public static enum TypeEnum {
        DATE, EMAIL, ITEM_LIST, NUMBER, TEXT, URL, XML_OBJECT;
    }
}
