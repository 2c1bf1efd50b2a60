/*
 * Writes values into a Parcel obtained on construction. writeTimeValue encodes a packed time value
 * as a one-byte unit code, and follows it with its float magnitude only when the unit bits are
 * nonzero.
 */
package talnolor

import android.os.Parcel

class ParcelWriter {
    var parcel: Parcel = Parcel.obtain()

    fun writeByte(b: Byte) {
        parcel.writeByte(b)
    }

    fun writeFloat(f: Float) {
        parcel.writeFloat(f)
    }

    fun writeTimeValue(value: Long) {
        val unitBits = TimeValue.unitBits(value)
        var unitCode: Byte = 0
        // Unit bits 0 give code 0, 4294967296 (1 shl 32) gives code 1 and 8589934592 (2 shl 32)
        // gives code 2.
        if (!TimeValueUnit.equal(unitBits, 0L)) {
            if (TimeValueUnit.equal(unitBits, 4294967296L)) {
                unitCode = 1
            } else if (TimeValueUnit.equal(unitBits, 8589934592L)) {
                unitCode = 2
            }
        }
        writeByte(unitCode)
        // The magnitude only follows when a unit is set.
        if (!TimeValueUnit.equal(TimeValue.unitBits(value), 0L)) {
            writeFloat(TimeValue.magnitude(value))
        }
    }
}
