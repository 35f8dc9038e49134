/*
 * Event payload carrying one integer code, set in the constructor and read through a public field.
 */
package com.valsato.cotf.hycotfhome.bean;

public class EventBusLogin {

    public int code;

    public EventBusLogin(int code) {
        this.code = code;
    }

}
