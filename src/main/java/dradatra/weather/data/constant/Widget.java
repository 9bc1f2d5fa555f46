/*
 * Widget codes in three groups: size variants numbered from one, touch actions from minus one, and
 * skins from zero.
 */
package dradatra.weather.data.constant;

public interface Widget
{
    public @interface Size
    {
        /**
         * Eleven sizes, one to eleven with no gaps, so none uses zero.
         */
        int NOW_1X1 = 1;
        int NOW_2X1 = 2;
        int CLOCK_4X1 = 3;
        int HOUR_4X1 = 4;
        int WEEK_4X1 = 5;
        int CLOCK_HOUR_4X2 = 6;
        int CLOCK_WEEK_4X2 = 7;
        int HOUR_4X2 = 8;
        int MIX_4X2 = 9;
        int CLOCK_MIX_4X3 = 10;
        int MIX_4X3 = 11;
    }

    public @interface TouchAction
    {
        /**
         * DO_NOTHING takes minus one, leaving zero to four for the other five actions.
         */
        int DO_NOTHING = -1;
        int SELECT_PERSONALLY = 0;
        int UPDATE_WEATHER_DATA = 1;
        int CHECK_UPDATE_TIME = 2;
        int CHANGE_FAVORITE = 3;
        int LAUNCH_APP = 4;
    }

    public @interface Skin
    {
        /**
         * Fourteen skins numbered zero to thirteen without gaps.
         */
        int BASIC = 0;
        int TRANSPARENT = 1;
        int GRADATION_ALUMINIUM = 2;
        int GRADATION_BLACK = 3;
        int GRADATION_BLUE = 4;
        int GRADATION_CYAN = 5;
        int GRADATION_GREEN = 6;
        int GRADATION_MAGENTA = 7;
        int GRADATION_PURPLE = 8;
        int GRADATION_RED = 9;
        int GRADATION_WHITE = 10;
        int GRADATION_YELLOW = 11;
        int HOLO_DARK = 12;
        int HOLO_LIGHT = 13;
    }
}
