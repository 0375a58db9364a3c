package com.obbenix.base.common.http;

/**
 * The answer OkJs gives when a request fails: error code, error text and data.
 */
public class ShellBean {
    private String ec;
    private String et;
    private String data;

    public void setEc(String ec) {
        this.ec = ec;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setData(String data) {
        this.data = data;
    }
}
