/*
 * Event payload that pairs an integer code with a package name, both set in the constructor.
 */
package com.valsato.cotf.hycotfhome.bean;

public class EventBusApk {
    public int code;
    public String packcageName;

    public EventBusApk(int code,String packcageName) {
        this.code = code;
        this.packcageName=packcageName;
    }
}
