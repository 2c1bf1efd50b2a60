/*
 * Moves JourneyRequestParams through a Parcel as a single serialized string and parses that string
 * back when reading; null params are written as a null string and read back as null.
 */
package de.talnolor.utils

import android.os.Parcel
import android.os.Parcelable

import talnolor.JourneyRequestParams

/**
 * Parcelable container class for JourneyRequestParams.
 */
class RequestParamParcel(val params: JourneyRequestParams?) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RequestParamParcel> {
        override fun createFromParcel(parcel: Parcel): RequestParamParcel {
            return RequestParamParcel(parcel.readString()?.let { JourneyRequestParams.parseRequest(it) })
        }

        override fun newArray(size: Int): Array<RequestParamParcel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This string is the only value written, which is why createFromParcel reads exactly one
        // string.
        dest.writeString(params?.serialize(0))
    }
}
