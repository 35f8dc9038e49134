/*
 * Shared constants: a default password value, and the SharedPreferences file name and key names
 * that the utilities use to save settings.
 */
package com.valsato.cotf.hycotfhome.consts;

public class Consts {

    /**
     * Not final, so code can reassign it at runtime, and readers see the latest value.
     */
    public static String Default_Password = "edu123";



    public final static class SP_Config{
        /**
         * Name of the preferences file. The other three constants are keys inside it, as
         * DeviceUuidUtils shows with the device id.
         */
        public final static String SP_APP_Config = "SP_APP_Config";
        public final static String SP_APP_Password = "SP_APP_Password";
        public final static String SP_APP_DeviceId = "SP_APP_DeviceId";
        public final static String SP_APP_WhiteList = "SP_APP_WhiteList";
    }
}
