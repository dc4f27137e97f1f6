/*
 * Holds the submit-order reply as three independent values: an order code, a numeric help id and a
 * url.
 */
package com.ps.gsp.gatherstudypithy.bean;

/**
 * Data of submitOrder.
 */
public class SubmitOrderBack {
    private String orderCode;
    /**
     * Primitive, so it reads 0 when the reply leaves it out.
     */
    private int helpId;
    private String url;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getHelpId() {
        return helpId;
    }

    public void setHelpId(int helpId) {
        this.helpId = helpId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
