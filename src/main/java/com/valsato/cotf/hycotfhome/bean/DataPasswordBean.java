package com.valsato.cotf.hycotfhome.bean;

/**
 * The school server's answer about this device: code and msg, and its password and reported
 * version.
 */
public class DataPasswordBean extends DataBaseBan {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String password;
        private String version;

        public String getPassword() {
            return password;
        }

        public String getVersion() {
            return version;
        }
    }
}
