package com.garrebex.photo3deffecteditor.FirstPackage;

/**
 * Extra keys shared by the screens that hand a saved image on to ImageSharingActivity.
 */
public class IntentKeys {

    /**
     * The saved image's file path, a String extra.
     */
    public static final String IMAGE_PATH = "image_path";
}
