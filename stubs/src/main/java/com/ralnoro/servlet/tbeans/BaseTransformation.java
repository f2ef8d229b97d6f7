/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.BaseTransformation), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans;

public class BaseTransformation {

    public BaseTransformation() {
    }

    public Object getId() {
        throw new UnsupportedOperationException("stand-in: BaseTransformation.getId");
    }

    public Object getRequest() {
        throw new UnsupportedOperationException("stand-in: BaseTransformation.getRequest");
    }

    public Object getResponse() {
        throw new UnsupportedOperationException("stand-in: BaseTransformation.getResponse");
    }
}
