/*
 * Moves one boolean preference to a new key. The target and default indexes are turned into
 * strings by keyMapper, the old value is read with the mapped default, and the copy and the
 * removal of the old key are both staged on the shared editor.
 */
package dradatra.weather.tools.migrate;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function3;

import dradatra.weather.viewmodel.LivingIndexViewModel$$ExternalSyntheticLambda0;

public final class BooleanPreferenceMover implements Function3 {
	public final SharedPreferences.Editor editor;
	public final LivingIndexViewModel$$ExternalSyntheticLambda0 keyMapper;
	public final SharedPreferences preferences;

	@Override
	public final Object invoke(Object rawOldKey, Object rawTargetIndex, Object rawDefaultIndex) {
		String oldKey = (String) rawOldKey;
		Integer targetIndex = (Integer) rawTargetIndex;
		// If the index or key arguments are null, a NullPointerException is thrown here, before
		// any preference is read.
		targetIndex.getClass();
		Integer defaultIndex = (Integer) rawDefaultIndex;
		defaultIndex.getClass();
		oldKey.getClass();
		String newKey = (String) this.keyMapper.invoke(targetIndex);
		// parseBoolean returns true only for "true" in any letter case. For example, a mapped
		// "TRUE" gives true, while "yes" or null gives false.
		boolean defaultValue = Boolean.parseBoolean((String) this.keyMapper.invoke(defaultIndex));
		boolean value = this.preferences.getBoolean(oldKey, defaultValue);
		this.editor.putBoolean(newKey, value);
		// Nothing is saved until the caller commits or applies the returned editor.
		return this.editor.remove(oldKey);
	}

	public BooleanPreferenceMover(SharedPreferences.Editor editor, LivingIndexViewModel$$ExternalSyntheticLambda0 keyMapper, SharedPreferences preferences) {
		this.editor = editor;
		this.keyMapper = keyMapper;
		this.preferences = preferences;
	}
}
