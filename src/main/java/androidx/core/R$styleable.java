/*
 * Holds static attribute ID arrays for colour-state, font and gradient styleables, all assigned
 * once in the static initializer and never reassigned, since every field is final.
 */
package androidx.core;

public abstract class R$styleable {
	public static final int[] ColorStateListItem;
	public static final int[] FontFamily;
	public static final int[] FontFamilyFont;
	public static final int[] FontFamilyProviderFallback;
	public static final int[] GradientColor;
	public static final int[] GradientColorItem;
	
	static {
		// Each array is in ascending order, so an entry's position doubles as its index when
		// reading the styled values.
		ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968641, 2130969336};
		FontFamily = new int[]{2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191};
		FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969182, 2130969192, 2130969193, 2130969194, 2130970098};
		// Reuses IDs found in FontFamily and FontFamilyFont, so these attributes resolve the same
		// way through either set.
		FontFamilyProviderFallback = new int[]{2130969190, 2130969191, 2130969193};
		GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		// Shares its first ID with ColorStateListItem.
		GradientColorItem = new int[]{16843173, 16844052};
	}
}
