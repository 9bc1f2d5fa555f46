/*
 * Holds a single constant integer array named SeekBarPreference; the abstract class has no
 * methods.
 */
package dradatra.weather;

public abstract class R$styleable {

    public static final int[] SeekBarPreference = {
            16842994,
            16843062,
            2130968632,
            2130969539,
            2130969605,
            2130969737,
            2130969798,
            2130970100,
    };
}
