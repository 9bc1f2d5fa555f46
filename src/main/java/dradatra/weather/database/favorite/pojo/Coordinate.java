/*
 * Immutable latitude/longitude pair stored as floats, with equality, hashing and text form all
 * built from both fields.
 */
package dradatra.weather.database.favorite.pojo;

public final class Coordinate {
    public final float latitude;
    public final float longitude;

    public Coordinate(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Coordinate)) {
            return false;
        } else {
            Coordinate coordinate = (Coordinate) o;
            // Float.compare, unlike ==, treats two NaN values as equal and 0.0f and -0.0f as
            // different, which matches Float.hashCode so that equal objects hash alike.
            if (Float.compare(this.latitude, coordinate.latitude) != 0) {
                return false;
            } else {
                return Float.compare(this.longitude, coordinate.longitude) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Computes latitudeHash * 31 + longitudeHash, and int overflow simply wraps around.
        int i = Float.hashCode(this.latitude) * 31;
        return Float.hashCode(this.longitude) + i;
    }

    @Override
    public final String toString() {
        return "Coordinate(latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
    }
}
