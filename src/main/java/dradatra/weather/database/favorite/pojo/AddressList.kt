/*
 * Value holder that pairs an address id with a display text; it is compared and hashed by both
 * fields.
 */
package dradatra.weather.database.favorite.pojo

class AddressList(
    val addressId: Int,
    val text: String
) {
    override fun toString(): String {
        return "AddressList(addressId=$addressId, text=$text)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressList) return false

        if (addressId != other.addressId) return false
        if (text != other.text) return false

        return true
    }

    /**
     * Starts from addressId itself and folds in the text hash, matching the fields that equals
     * checks.
     */
    override fun hashCode(): Int {
        var result = addressId
        result = 31 * result + text.hashCode()
        return result
    }
}
