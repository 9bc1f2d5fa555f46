/*
 * Two columns count as equal here when their primary key positions match.
 */
package androidx.room.util

internal fun TableInfo.Column.equalsInPrimaryKey(other: TableInfo.Column) = primaryKeyPosition == other.primaryKeyPosition
