package com.nornenia.ui;

/* Automatically generated file. DO NOT MODIFY */
/**
 * Container for constants generated from the resources
 */
public final class Manifest {

    /**
     * The "private" app-specific permission that only this app and system apps can use.
     * This gives access to the service that know how to draw maps data.
     */
    public static final class permission {
        /**
         * This is the package name plus a fixed suffix. It is generated, so any change belongs in
         * the manifest.
         */
        public static final String MAPS_RECEIVE = "com.nornenia.ui.permission.MAPS_RECEIVE";
    }
}
