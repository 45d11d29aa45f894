package crop;

/**
 * Settings for the square crop started from the home screen.
 */
public class CropConfig {

    /**
     * The crop output's file name in the cache directory.
     */
    public static final String CROPPED_IMAGE_NAME = "CroppedImage.jpg";
}
