/*
 * Two-field holder for a numeric code and a message, read and written through public fields.
 */
package com.valsato.cotf.hycotfhome.bean;

public class DataBaseBan {
    public int code;
    public String msg;
}
