/*
 * Image type codes, and scope codes that each set one bit from bit sixteen up.
 */
package dradatra.weather.data.constant;

public interface Satellite
{
    public @interface Type
    {
        int SATELLITE = 1;
        int RADAR = 2;
    }

    public @interface Scope
    {
        int KOREAN_PENINSULA = 0x010000;
        int ASIA = 0x020000;
        int EARTH = 0x040000;
    }
}
