/*
 * Pairs a favorite id with a name and makes the pair Parcelable so it can travel through a Parcel;
 * equality and hashing use both fields.
 */
package dradatra.weather.database.favorite.pojo

import android.os.Parcel
import android.os.Parcelable

class FavoriteName(
    @JvmField val favoriteId: Int,
    @JvmField val name: String
) : Parcelable {
    override fun toString(): String {
        return "FavoriteName(favoriteId=$favoriteId, name=$name)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteName) return false

        if (favoriteId != other.favoriteId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = favoriteId
        result = 31 * result + name.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the id and then the name; createFromParcel must read them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(favoriteId)
        dest.writeString(name)
    }

    /**
     * Named CREATOR so Android finds the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<FavoriteName> {
        /**
         * Reads the int before the string to mirror writeToParcel; the !! throws if the parcel
         * holds null where the name should be.
         */
        override fun createFromParcel(source: Parcel): FavoriteName {
            return FavoriteName(
                source.readInt(),
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FavoriteName?> {
            return arrayOfNulls(size)
        }
    }
}
