/*
 * Holds the name of the app's custom permission for receiving JPush messages.
 */
package com.valvavan.dailuobo;

public final class Manifest {
    public static final class permission {
        /**
         * 极光接收权限
         */
        public static final String JPUSH_MESSAGE="com.valvavan.dailuobo.permission.JPUSH_MESSAGE";
    }
}
