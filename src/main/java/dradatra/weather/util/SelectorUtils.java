package dradatra.weather.util;

/**
 * Provide Functions to make different colored Drawable.
 */
public abstract class SelectorUtils {

    /**
     * This is made Drawable from given drawable.
     * This colored white at original, but when this image is clicked, this
     * turned to be black.
     */
    public static final SelectorUtilsFunction clickableWhiteImage
            = new SelectorUtilsFunction(0);

    /**
     * This is made Drawable from given drawable.
     * This colored black at original, but when this image is clicked, this
     * turned to be white.
     */
    public static final SelectorUtilsFunction clickableBlackImage
            = new SelectorUtilsFunction(13);

    /**
     * This is made Drawable from given drawable.
     * This colored gray at original, but when this image is selected, this
     * turned to be white.
     */
    public static final SelectorUtilsFunction bottomButtonImage
            = new SelectorUtilsFunction(14);

}
