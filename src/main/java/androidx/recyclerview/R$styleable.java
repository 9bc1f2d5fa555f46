/*
 * Holds the RecyclerView styleable's twelve attribute IDs, assigned once at class load in
 * ascending order.
 */
package androidx.recyclerview;

public abstract class R$styleable {
	public static final int[] RecyclerView;
	
	static {
		RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969349, 2130969715, 2130969818, 2130969834};
	}
}
