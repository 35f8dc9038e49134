/*
 * Event payload carrying one long download id, set once in the constructor.
 */
package com.valsato.cotf.hycotfhome.bean;

public class EventBusDownloadBean {


    public long downloadID;

    public EventBusDownloadBean (long downloadID) {
        this.downloadID = downloadID;
    }
}
