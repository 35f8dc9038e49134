/*
 * Event payload carrying a white list as a single String, passed through unchanged from the
 * constructor.
 */
package com.valsato.cotf.hycotfhome.bean;

public class EventBusWhiteList {
    public String whiteList;

    public EventBusWhiteList(String whiteList) {
        this.whiteList = whiteList;
    }
}
