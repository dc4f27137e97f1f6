/*
 * Holds one payment option's name, code, icon resource id and check flag, all set through the
 * single constructor and later readable or replaceable through accessors.
 */
package com.ps.gsp.gatherstudypithy.bean;

public class PaymentBean {
    int iconResId;
    String payName;
    String payCode;
    /**
     * The false initializer is always overwritten, because the only constructor assigns isCheck
     * from its argument.
     */
    boolean isCheck = false;

    public PaymentBean(String payName, String payCode, int iconResId, boolean isCheck) {
        this.payName = payName;
        this.payCode = payCode;
        this.iconResId = iconResId;
        this.isCheck = isCheck;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
