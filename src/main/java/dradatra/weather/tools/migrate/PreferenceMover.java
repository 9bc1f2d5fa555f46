/*
 * Moves one numeric preference to a new key, as an int when classId is 0 and as a long for any
 * other classId. The changes are staged on the shared editor for the caller to commit.
 */
package dradatra.weather.tools.migrate;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;

public final class PreferenceMover implements Function2 {
	public final int classId;
	public final SharedPreferences preferences;
	public final SharedPreferences.Editor editor;

	@Override
	public final Object invoke(Object rawKey, Object rawNewKey) {
		String key = (String) rawKey;
		String newKey = (String) rawNewKey;
		switch (this.classId) {
			case 0:
				key.getClass();
				newKey.getClass();
				// MIN_VALUE marks an absent key. A stored value equal to it is therefore not
				// copied, but the old key is still removed.
				int absentInt = Integer.MIN_VALUE;
				int intValue = this.preferences.getInt(key, absentInt);
				if (intValue != absentInt) {
					this.editor.putInt(newKey, intValue);
				}
				return this.editor.remove(key);
			default:
				key.getClass();
				newKey.getClass();
				long absentLong = Long.MIN_VALUE;
				long longValue = this.preferences.getLong(key, absentLong);
				if (longValue != absentLong) {
					this.editor.putLong(newKey, longValue);
				}
				return this.editor.remove(key);
		}
	}

	public PreferenceMover(SharedPreferences preferences, SharedPreferences.Editor editor, int classId) {
		this.classId = classId;
		this.preferences = preferences;
		this.editor = editor;
	}
}
