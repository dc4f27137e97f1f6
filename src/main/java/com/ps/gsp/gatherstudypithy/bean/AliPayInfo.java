/*
 * Carries the order string from a payment response, with a getter and setter and no logic.
 */
package com.ps.gsp.gatherstudypithy.bean;

/**
 * Data of alipay and getPayState.
 */
public class AliPayInfo {
    private String orderString;

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
