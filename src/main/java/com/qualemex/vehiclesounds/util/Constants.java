package com.qualemex.vehiclesounds.util;

import android.util.ArrayMap;

/**
 * Storage folder paths and the state shared between the screens.
 */
public class Constants {
    public static final String FIREBASE_IMAGES_FOLDER_PATH = "images";
    public static final String FIREBASE_SOUNDS_FOLDER_PATH = "sounds";

    /** The vehicle type shown by VehiclesActivity, read from shared_prefs. */
    public static String selectedVehicleType;
    /** Vehicle name to picture download URL. */
    public static ArrayMap<String, String> imageMap;
    /** Vehicle name to sound download URL. */
    public static ArrayMap<String, String> soundMap;
}
