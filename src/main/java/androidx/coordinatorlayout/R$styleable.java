/*
 * Holds static attribute ID arrays for the coordinator styleables, each assigned once when the
 * class first loads.
 */
package androidx.coordinatorlayout;

public abstract class R$styleable {
	public static final int[] CoordinatorLayout;
	public static final int[] CoordinatorLayout_Layout;
	
	static {
		CoordinatorLayout = new int[]{2130969335, 2130969855};
		// Values are in ascending order, so each entry's position is its index when reading styled
		// values.
		CoordinatorLayout_Layout = new int[]{16842931, 2130969350, 2130969351, 2130969352, 2130969403, 2130969413, 2130969414};
	}
}
