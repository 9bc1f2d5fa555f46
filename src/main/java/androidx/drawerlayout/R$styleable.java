/*
 * Holds a one-entry attribute ID array for the drawer styleable, assigned at class load.
 */
package androidx.drawerlayout;

public abstract class R$styleable {
	public static final int[] DrawerLayout;
	
	static {
		DrawerLayout = new int[]{2130969061};
	}
}
