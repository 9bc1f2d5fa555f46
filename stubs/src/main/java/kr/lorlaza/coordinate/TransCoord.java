/*
 * Stand-in for TransCoord (kr.lorlaza.coordinate, no artifact is served): only the base
 * longitude/latitude pairs of its TM projections, which the dust worker reads at index 1 (the
 * middle origin, 127°E 38°N; a non-positive longitude makes the caller fall back to that origin).
 */
package kr.lorlaza.coordinate;

public final class TransCoord {
    public static final double[][] COORD_BASE = {{0.0, 0.0}, {127.0, 38.0}};
}
