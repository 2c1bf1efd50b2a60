/*
 * Parcelable form of TimeOffsetBase that writes its offset as a single long and rebuilds it
 * through TimeOffsetCreator.
 */
package talnolor

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("BanParcelableUsage")
public class TimeOffset : TimeOffsetBase, Parcelable {
    internal constructor(offset: Long) : super(offset)

    /**
     * The no-argument constructor starts at an offset of zero.
     */
    protected constructor() : super(0L)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay in step with createFromParcel, which reads back exactly one long.
        parcel.writeLong(offset)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<TimeOffset> = TimeOffsetCreator()
    }
}

public class TimeOffsetCreator : Parcelable.Creator<TimeOffset> {
    override fun createFromParcel(parcel: Parcel): TimeOffset {
        return TimeOffset(parcel.readLong())
    }

    override fun newArray(size: Int): Array<TimeOffset?> {
        return arrayOfNulls(size)
    }
}
