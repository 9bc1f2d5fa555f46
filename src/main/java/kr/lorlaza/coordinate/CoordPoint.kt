/*
 * A mutable x,y point with eight further double fields, each starting at 0.0, that carry no logic
 * of their own.
 */
package kr.lorlaza.coordinate

class CoordPoint(@JvmField var x: Double, @JvmField var y: Double)
{
    @JvmField var m_imode = 0.0
    @JvmField var m_ds = 0.0
    @JvmField var m_kappa = 0.0
    @JvmField var m_phi = 0.0
    @JvmField var m_omega = 0.0
    @JvmField var m_dz = 0.0
    @JvmField var m_dy = 0.0
    @JvmField var m_dx = 0.0

    init {
        // Region bounds; the instances are not kept
        CoordRect(112500.0, -50000.0, 33500.0, 53000.0)
        CoordRect(146000.0, -50000.0, 54000.0, 58600.0)
        CoordRect(130000.0, 44000.0, 15000.0, 14000.0)
        CoordRect(532500.0, 437500.0, 25000.0, 25000.0)
        CoordRect(625000.0, 412500.0, 25000.0, 25000.0)
        CoordRect(-12500.0, 462500.0, 17500.0, 50000.0)
        CoordRect(112500.0, -50000.0, 33500.0, 53000.0)
        CoordRect(146000.0, -50000.0, 54000.0, 58600.0)
        CoordRect(130000.0, 44000.0, 15000.0, 14000.0)
        CoordRect(532500.0, 437500.0, 25000.0, 25000.0)
        CoordRect(625000.0, 412500.0, 25000.0, 25000.0)
        CoordRect(-12500.0, 462500.0, 17500.0, 50000.0)
    }

    class CoordRect()
    {
        /**
         * This constructor only delegates to the empty one, so the four values it is given are not
         * stored.
         */
        constructor(x: Double, y: Double, dx: Double, dy: Double) : this()
    }

    /**
     * Only x and y are copied, so the copy's eight m_ fields are back at 0.0. The result is typed
     * as Any.
     */
    fun clone(): Any {
        return CoordPoint(x, y)
    }
}
