/*
 * Room type converters that map stored nullable Long timestamps and strings to and from
 * AppCalendar, Date, TimeDifference, HopFilterCriteria, Connection, Journey and Location. Almost
 * every pair passes null straight through, so a null column gives a null object and the reverse.
 * The companion functions are @JvmStatic so Room can call them as static methods. journeyToString
 * is an instance member, so Room must create a DataConverters instance to call it.
 */
package talnolor

import androidx.room.TypeConverter
import java.util.Date

open class DataConverters {

    companion object {

        /**
         * Converts [Long] timestamp into [AppCalendar].
         */
        @TypeConverter
        @JvmStatic
        fun myCalendarFromTimestamp(value: Long?): AppCalendar? {
            // A null column stays null instead of becoming a calendar set to the current time.
            return if (value == null)
                null
            else AppCalendar().apply {
                // Setting timeInMillis after construction replaces the calendar's initial time, so
                // 1000L yields a calendar 1000 ms after the epoch.
                timeInMillis = value
            }
        }

        /**
         * Returns the calendar's time as a unix timestamp in milliseconds.
         */
        @TypeConverter
        @JvmStatic
        fun myCalendarToTimestamp(calendar: AppCalendar?): Long? {
            // Round trip: a calendar built from 1000L returns 1000L here.
            return calendar?.timeInMillis
        }

        @TypeConverter
        @JvmStatic
        fun dateFromTimestamp(value: Long?): Date? {
            // Example: 1000L gives Date(1000), and dateToTimestamp turns it back into 1000L.
            return if (value == null)
                null
            else Date(value)
        }

        @TypeConverter
        @JvmStatic
        fun dateToTimestamp(date: Date?): Long? {
            return date?.time
        }

        /**
         * Return types are inferred: TimeDifference? here and the result type of millis() in the
         * reverse converter.
         */
        @TypeConverter
        @JvmStatic
        fun instantFromTimestamp(value: Long?) =
            if (value == null)
                null
            else TimeDifference.of(value)

        @TypeConverter
        @JvmStatic
        fun instantToTimestamp(instant: TimeDifference?) =
            instant?.millis()

        /**
         * Converts a [HopFilterCriteria] to a string.
         *
         * @param connectionRequestParams the [HopFilterCriteria] to convert
         * @return the converted filter.
         */
        @TypeConverter
        @JvmStatic
        fun connectionRequestParamsToString(connectionRequestParams: HopFilterCriteria?): String? =
            connectionRequestParams?.serialize(0)

        /**
         * Unlike the other decoders, this one does not check for null first, so the result for a
         * null column is whatever HopFilterCriteria.deserialize returns.
         */
        @TypeConverter
        @JvmStatic
        fun connectionRequestParamsFromString(connectionRequestParams: String?): HopFilterCriteria? =
            HopFilterCriteria.deserialize(connectionRequestParams)

        @TypeConverter
        @JvmStatic
        fun connectionToString(connection: Connection?): String? {
            // The inner return in the null branch exits early; the else branch gives the JSON text
            // of the connection.
            return when (connection) {
                null -> return null
                else -> JsonDefaults.json.encodeToString(Connection.serializer(), connection)
            }
        }

        @TypeConverter
        @JvmStatic
        fun connectionFromString(connection: String?): Connection? {
            // Decoding goes through JsonSerializers.jsonFormat with ConnectionSerializer, while
            // encoding uses JsonDefaults.json with Connection.serializer().
            return when (connection) {
                null -> return null
                else -> JsonSerializers.jsonFormat.decodeFromString(ConnectionSerializer, connection)
            }
        }

        @TypeConverter
        @JvmStatic
        fun journeyFromString(journey: String?): Journey? {
            return when (journey) {
                null -> return null
                else -> JsonSerializers.jsonFormat.decodeFromString(JourneySerializer, journey)
            }
        }

        @TypeConverter
        @JvmStatic
        fun locationToString(location: Location?): String? {
            // The false argument is passed on to JsonSerializers.encodeLocation unchanged.
            return when (location) {
                null -> return null
                else -> JsonSerializers.encodeLocation(location, false)
            }
        }

        @TypeConverter
        @JvmStatic
        fun locationFromString(value: String?): Location? {
            return when (value) {
                null -> return null
                else -> JsonSerializers.decodeLocation(value)
            }
        }
    }

    @TypeConverter
    fun journeyToString(journey: Journey?): String? {
        return when (journey) {
            null -> return null
            else -> JsonDefaults.json.encodeToString(Journey.serializer(), journey)
        }
    }
}
