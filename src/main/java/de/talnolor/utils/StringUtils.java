/*
 * Turns transit data such as connection parts, journeys, platforms, durations, dates, coordinates
 * and request parameters into localized display and accessibility strings, using Android string,
 * plural and drawable resources. Many formatters come in pairs. A context-free method builds a
 * Text value from resource ids and arguments, and a Context overload resolves it with
 * get(context).toString(). Duration formatting funnels through formatDurationMinutes, which
 * formatDurationSeconds and getConSectionHeaderText reach after dividing seconds into whole
 * minutes. Platform labels combine a type word chosen by enum ordinal with the platform name, and
 * several choices read settings from MainConfig.INSTANCE at call time. The class keeps no mutable
 * state of its own, so its methods may be called in any order.
 */
package de.talnolor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.history.SmartLocationKt;

import talnolor.ActiveConnectionHolder;
import talnolor.BoardRequestParams;
import talnolor.CalendarDate;
import talnolor.ConnectionPart;
import talnolor.ConnectionSectionType;
import talnolor.DateTime;
import talnolor.DateTimeConverter;
import talnolor.Frequency;
import talnolor.GridPosition;
import talnolor.JourneyConnectionPart;
import talnolor.Journey;
import talnolor.JourneyInfo;
import talnolor.JourneyRequestParams;
import talnolor.JourneyStop;
import talnolor.LocalDate2;
import talnolor.LocalTime2;
import talnolor.LocalTimeValue;
import talnolor.Location;
import talnolor.Platform;
import talnolor.ResourceImageSpan;
import talnolor.StopCounter;
import talnolor.StringBuilders;
import talnolor.StringConcat;
import talnolor.StringJoin;
import talnolor.TimeDifference;
import talnolor.TimeZoneHolder;
import talnolor.ValueComparator;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Summary of several string utility methods
 */
public class StringUtils {

    /**
     * Non-breaking space.
     */
    public static final String NONBREAKING_SPACE = "\u00A0";

    /**
     * Resolves the Text built by the context-free overload, so a null duration gives an empty
     * string and seconds are truncated to whole minutes before formatting.
     */
    public static String formatDurationSeconds(@NonNull Context context, @Nullable Integer duration, @NonNull DurationFormatType durationFormatType) {
        return formatDurationSeconds(duration, durationFormatType).get(context).toString();
    }

    /**
     * Builds a two-character spannable: a plain leading space, then a second space covered by a
     * ResourceImageSpan so the drawable with id img is drawn in its place. The exclusive-exclusive
     * flag keeps text appended later from joining the image span.
     */
    public static CharSequence getTextFromImage(Context ctx, int img) {
        SpannableStringBuilder src = new SpannableStringBuilder();
        src.append(" ").append(" ", new ResourceImageSpan(img, ctx), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return src;
    }

    /**
     * Get a comma separated string containing the following travel informations: duration, stopcount, platform
     *
     * @param atDeparture whether the information is for the departure part. (platform names differ on each connection part)
     * @param mediumLength defines the used unit format (false=long)
     */
    public static String getTravelInfos(Context ctx, ConnectionPart conSection, boolean atDeparture, boolean stopCount, boolean platform, boolean mediumLength) {

        // The duration string is the accumulator: the stop count and then the platform are
        // appended to it, each after a comma separator. mediumLength picks NORMAL unit resources,
        // otherwise LONG plural resources. A part without a duration starts from an empty string.
        String duration = formatDurationSeconds(ctx, conSection.getDuration(), mediumLength ? DurationFormatType.NORMAL : DurationFormatType.LONG);

        // add stop count to duration
        if (stopCount && conSection.hasStops()) {
            // StopCounter receives the part's stop count and the config flag for hiding stops
            // without times. Its result both selects the plural form and fills that form's
            // argument.
            int count = StopCounter.count(conSection.getStopCount(), MainConfig.INSTANCE.shouldHideStopsWithNoTimes());

            duration = duration + ", " + ctx.getResources().getQuantityString(R.plurals.haf_stopcount_total_format, count, count);
        }

        if (platform) {
            // set the appropriate platform
            Platform pfrm = atDeparture ? conSection.getDepartureStop().departurePlatform : conSection.getArrivalStop().arrivalPlatform;
            // At departure the departure stop's departure platform is used, otherwise the arrival
            // stop's arrival platform. formatPlatformLong returns null for a missing platform or
            // an empty or "---" name, and then nothing is appended.
            String formattedPlatformLong = formatPlatformLong(ctx, pfrm, R.string.haf_platform_format);
            if (formattedPlatformLong != null) {
                duration = StringJoin.join(duration, ", ", formattedPlatformLong);
            }
        }

        return duration;
    }

    /**
     * Each coordinate is written as its absolute value with at most five fraction digits in the
     * default locale's number format, followed by a hemisphere word chosen from its sign. For
     * example, latitude -33.86882 gives 33.86882 followed by the south string. Zero counts as
     * north or east.
     */
    public static String formatCoordinates(Context ctx, GridPosition coord) {
        NumberFormat nf = NumberFormat.getInstance();

        nf.setMaximumFractionDigits(5);

        String latDirection = ctx.getResources().getString(coord.latitude < 0 ? R.string.haf_geo_degree_south : R.string.haf_geo_degree_north);
        String longDirection = ctx.getResources().getString(coord.longitude < 0 ? R.string.haf_geo_degree_west : R.string.haf_geo_degree_east);

        // format latitude and longitude
        return nf.format(Math.abs(coord.getLatitude()))
                + latDirection + " "
                + nf.format(Math.abs(coord.getLongitude()))
                + longDirection;
    }

    /**
     * Make a string format time description from an encoded time value as a "10:45" formatted string
     */
    public static String getStopTime(Context context, int time, boolean ensureEqualLengths) {
        // the value has no seconds part, so it is shifted by two digits before splitting it up
        int scaled = time * 100;
        // The scaled value is split into four two-digit groups from the left. For example, 123456
        // becomes 12345600 and then 12, 34, 56 and 0 as the LocalTime2 arguments. Any negative
        // value maps to a null time, which the overload renders as a placeholder or an empty
        // string.
        LocalTime2 tm = scaled < 0 ? null : new LocalTime2(scaled / 1000000, scaled / 10000 % 100, scaled / 100 % 100, scaled % 100);
        return getStopTime(context, tm, ensureEqualLengths);
    }

    /**
     * Makes a string format time description from a LocalTime2 as a "10:45" formatted string.
     * An additional parameter <i>ensureEqualLengths</i> to control the use of a constant placeholder
     * for the situation when self.time == null, as an alternative to the empty string "".  This can
     * be used to ensure that when multiple items in a vertical column need to occupy the same width,
     * before/after alignment, items which do not otherwise have a text value can have one substituted.
     */
    public static String getStopTime(Context context, LocalTime2 tm, boolean ensureEqualLengths) {
        final String timeString;
        if (tm == null) {
            if (ensureEqualLengths) {
                timeString = context.getString(R.string.haf_stop_time_placeholder);
            } else {
                timeString = "";
            }
        } else {
            timeString = DateTimeFormatter.getTimeString(tm.time, context);
        }
        return timeString;
    }

    /**
     * The altitude is divided by 100 before formatting with no fraction digits. So 12345 becomes
     * 123.45 and shows as 123 inside the altitude resource, while 12399 rounds to 124.
     */
    public static String getFormattedAltitude(@NonNull Context context, int altitude) {
        NumberFormat nf = NumberFormat.getInstance();

        nf.setMaximumFractionDigits(0);
        return context.getResources().getString(R.string.haf_altitude_meter, nf.format(altitude / 100.0));
    }

    /**
     * Only journey connection parts carry a frequency; any other part, and a journey without a
     * frequency, returns null. Listed alternative journeys take precedence over the minimum and
     * maximum interval values.
     */
    public static CharSequence getProductFrequencyText(Context context, ConnectionPart conSection) {
        if (!(conSection instanceof JourneyConnectionPart)) {
            return null;
        }

        Frequency freq = ((JourneyConnectionPart) conSection).journey.frequency;

        if (freq == null) {
            return null;
        }

        int minFreq = freq.minimum;
        List<Journey> journeys = freq.journeys;

        // For each alternative journey with at least one stop, the encoded time of its first stop
        // is appended without a placeholder. The divider resource goes before every entry but the
        // first, and journeys with null or empty stops are skipped.
        if (journeys.size() > 0) {
            StringBuilder sb = new StringBuilder();

            for (Journey journey : journeys) {
                JourneyInfo stops = journey.stops;

                if (stops != null && stops.size() != 0) {
                    if (sb.length() > 0) {
                        sb.append(context.getString(R.string.haf_frequency_alternative_divider));
                    }

                    JourneyStop stop = stops.get(0);

                    sb.append(getStopTime(context, stop.time, false));
                }
            }

            // When every journey was skipped nothing was collected, and null is returned rather
            // than an alternatives text with an empty list.
            if (sb.length() == 0) {
                return null;
            }

            return context.getString(R.string.haf_frequency_alternatives, sb.toString());
        }

        int maxFreq = freq.maximum;

        // A minimum equal to or above the maximum is shown as one exact value, the minimum: 10 and
        // 10, or 15 and 10, both give the exact format with 10. Only a real range such as 10 and
        // 20 uses the span format.
        if (minFreq == maxFreq || minFreq > maxFreq) {
            return context.getString(R.string.haf_frequency_exact, minFreq);
        } else {
            return context.getString(R.string.haf_frequency_span, minFreq, maxFreq);
        }
    }

    /**
     * Appends up to three parts in order: the request kind with the start location name, an
     * optional target, and an optional request date and time. BoardRequestParams are split into
     * departures and arrivals by the departure flag, and every other params type is described as a
     * connection request.
     */
    public static String getRequestParamDescription(Context context, JourneyRequestParams params) {
        StringBuilder st = new StringBuilder();

        if (params instanceof BoardRequestParams) {
            if (params.departure) {
                st.append(context.getResources().getString(R.string.haf_requestparams_departures, params.startLocation.name));
            } else {
                st.append(context.getResources().getString(R.string.haf_requestparams_arrivals, params.startLocation.name));
            }
        } else {
            st.append(context.getResources().getString(R.string.haf_requestparams_connections, params.startLocation.name));
        }

        // The target is the first entry of a board request's locations when that list is
        // non-empty, or else an ActiveConnectionHolder's location name. Any other params type gets
        // no target part.
        if (params instanceof BoardRequestParams && !((BoardRequestParams) params).locations.isEmpty()) {
            st.append(context.getResources().getString(R.string.haf_requestparams_target, ((BoardRequestParams) params).locations.get(0)));
        } else if (params instanceof ActiveConnectionHolder) {
            st.append(context.getResources().getString(R.string.haf_requestparams_target, ((ActiveConnectionHolder) params).location.name));
        }

        // The date is formatted in NORMAL style with the fourth argument true, the time is
        // formatted separately, and both fill the datetime resource.
        if (params.requestTime != null) {
            st.append(context.getResources().getString(R.string.haf_requestparams_datetime, DateTimeFormatter.getDateString(params.requestTime.getDate(), context, DateFormatType.NORMAL, true), DateTimeFormatter.getTimeString(params.requestTime.getTime(), context)));
        }

        return st.toString();
    }

    /**
     * types and values are parallel arrays. The types entry at the first index whose value matches
     * is returned, so with duplicate values the earlier one wins, and null comes back when nothing
     * matches. Arrays of different lengths are rejected with IllegalArgumentException before any
     * lookup.
     */
    public static String getCorrespondingStringForValue(int value, String[] types, int[] values) {
        if (types.length != values.length) {
            throw new IllegalArgumentException("Texte und Werte müssen gleich lang sein!");
        }

        for (int idx = 0; idx < values.length; idx++) {
            if (values[idx] == value) {
                return types[idx];
            }
        }

        return null;
    }

    /**
     * Return a string by passing all relevant date and time information of the given {@link DateTime} and using the
     * string format "Datum 16.11.2020 Uhrzeit 15:33".
     */
    public static String getDepartureDateTimeDescription(Context context, @Nullable DateTime dateTime, boolean departure) {
        // With a date-time, the date prefix, the DESCRIPTION-style date, the time prefix and the
        // time are joined by single spaces. Without one, the time prefix is followed by the now
        // text. Either result is then placed after the departure or arrival label.
        String timeDescription;

        if (dateTime != null) {
            timeDescription = context.getString(R.string.haf_descr_date_prefix) + " " +
                    DateTimeFormatter.getDateString(dateTime.getDate(), context, DateFormatType.DESCRIPTION, false, true) + " " +
                    context.getString(R.string.haf_descr_time_prefix) + " " +
                    DateTimeFormatter.getTimeString(dateTime.getTime(), context);
        } else {
            timeDescription = context.getString(R.string.haf_descr_time_prefix) + " " + context.getString(R.string.haf_date_now);
        }

        return context.getString(R.string.haf_descr_datetime_arrdep_format, context.getString(departure ? R.string.haf_descr_dep : R.string.haf_descr_arr), timeDescription);
    }

    /**
     * Returns a spannable out of the given text parameter with a directional arrow (right/left) and a special non-breaking space between arrow and text.
     */
    public static SpannableStringBuilder createDirectionText(Context ctx, @Nullable String direction, boolean atDeparture) {
        // A null or empty direction yields null rather than an arrow alone. The arrow string
        // carries an image span, so the direction drawable is drawn over the arrow characters, and
        // the direction text follows after the non-breaking space.
        if (!TextUtils.isEmpty(direction)) {

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append(ctx.getString(atDeparture ? R.string.haf_arrow_right : R.string.haf_arrow_left),
                    new ResourceImageSpan(atDeparture ? R.drawable.haf_ic_direction_to : R.drawable.haf_ic_direction_from, ctx),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(StringUtils.NONBREAKING_SPACE);
            ssb.append(direction);

            return ssb;
        }

        return null;
    }

    /**
     * At departure this uses the journey's directionTo and otherwise its directionFrom. No "---"
     * filtering happens on this path; only an empty value suppresses the text.
     */
    public static CharSequence getJourneyDirection(@NonNull Context ctx, Journey journey, boolean atDeparture) {
        return createDirectionText(ctx, atDeparture ? journey.directionTo : journey.directionFrom, atDeparture);
    }

    /**
     * Unlike the Journey overload, this always uses directionTo and first filters out empty or
     * "---" values, so such parts return null.
     */
    public static CharSequence getJourneyDirection(@NonNull Context ctx, JourneyConnectionPart conSection, boolean atDeparture) {
        String direction = getJourneyDirection(conSection);

        return createDirectionText(ctx, direction, atDeparture);
    }

    /**
     * Returns directionTo unless it is null, empty or "---" once trimmed; for example " --- "
     * yields null. A value that passes is returned untrimmed.
     */
    public static String getJourneyDirection(JourneyConnectionPart conSection) {
        String dir = conSection.journey.directionTo;

        if (!TextUtils.isEmpty(dir) && !dir.trim().equals("---")) {
            return dir;
        }

        return null;
    }

    /**
     * The plain-text variant puts the right-arrow string, a space and the direction together and
     * trims the whole. Without a usable direction the result is an empty string, not null.
     */
    public static String getJourneyDirection(@NonNull Context ctx, JourneyConnectionPart conSection) {
        String dir = getJourneyDirection(conSection);

        String ret = (dir == null ? "" : ctx.getResources().getString(R.string.haf_arrow_right) + " " + dir).trim();

        return ret;
    }

    /**
     * SHORT is the default format for minute durations.
     */
    public static String formatDurationMinutes(Context context, int duration) {
        return formatDurationMinutes(context, duration, DurationFormatType.SHORT);
    }

    public static String formatDurationMinutes(Context context, int duration, DurationFormatType durationFormatType) {
        return formatDurationMinutes(duration, durationFormatType).get(context).toString();
    }

    /**
     * Gives an empty string for a null platform or an empty or "---" name, because the Text
     * overload returns an empty Text in those cases.
     */
    public static String formatPlatform(@NonNull Context context, Platform platform, @StringRes int format) {
        return formatPlatform(platform, format).get(context).toString();
    }

    /**
     * Unlike formatPlatform, a missing platform or placeholder name yields null here, which
     * getTravelInfos uses to skip the platform part.
     */
    public static String formatPlatformLong(Context context, Platform platform, int format) {
        Text platformLong = formatPlatformLong(platform, format);
        return platformLong != null ? platformLong.get(context).toString() : null;
    }

    /**
     * Get a description of type and platform for #onInitializeAccessibilityNodeInfo
     * result like "Abfahrt von Plattform Gleis 10"
     */
    @NonNull
    public static String getPlatformDescription(@NonNull Context context, @NonNull JourneyStop stop, boolean departure) {

        // A missing platform for the chosen direction gives an empty description instead of a
        // partial sentence. The type word comes from getLongIdForPlatform, which is empty for some
        // types, and fills the first resource argument, before the name.
        Platform plat = departure ? stop.departurePlatform : stop.arrivalPlatform;

        if (plat == null) {
            return "";
        }

        String name = plat.getName();
        CharSequence platformType = getLongIdForPlatform(plat).get(context);

        return context.getString(departure
               ? R.string.haf_descr_stop_departure_platform_block
               : R.string.haf_descr_stop_arrival_platform_block
                , platformType, name);
    }

    /**
     * The label is the short departure or arrival word. With a date-time, the
     * REQUEST_COMPACT_STYLE setting selects SHORT instead of NORMAL date format, and the filled
     * resource is parsed as HTML. Without a date-time, the now text is used.
     */
    public static @NonNull Spanned getDepartureDateTimeText(Context context, @Nullable DateTime dateTime, boolean departure) {
        final Spanned timeDate;
        final String departureShort = departure ? context.getString(R.string.haf_departure_short) : context.getString(R.string.haf_arrival_short);

        if (dateTime != null) {
            timeDate = TalnolorTextUtils.fromHtmlNotNull(context.getString(R.string.haf_datetime_arrdep_format, departureShort,
                            DateTimeFormatter.getDateString(dateTime.getDate(), context,
                                    MainConfig.INSTANCE.getBoolean("REQUEST_COMPACT_STYLE", false) ? DateFormatType.SHORT : DateFormatType.NORMAL,
                                    false, true),
                            DateTimeFormatter.getTimeString(dateTime.getTime(), context)
                    )
            );
        } else {
            timeDate = TalnolorTextUtils.fromHtmlNotNull(context.getString(R.string.haf_now_arrdep_format, departureShort, context.getString(R.string.haf_date_now)));
        }

        return timeDate;
    }

    /**
     * Get the destination or origin title for a location requested upon application start up
     *
     * @param journey  journey spanning the entire trip and containing the relevant destination data.
     *                 Either this or the location is required.  If supplied this takes
     *                 priority over the location.
     * @param location description, name and type information for the trip destination.
     *                 Either this or the journey is required.
     */
    public static String getDepartureText(Journey journey, Location location) {
        // A given journey always wins and its info name is returned even when that name is null.
        // Only without a journey is the location converted through asSmart for its title, and null
        // is returned when both arguments are null.
        if (journey != null) {
            return journey.info.name;
        } else if (location != null) {
            return SmartLocationKt.asSmart(location).getTitle();
        } else {
            return null;
        }
    }

    /**
     * A note with information regarding usage rights for the provided information
     */
    @SuppressLint("StringFormatInvalid")
    public static Spanned getNoteText(Context ctx) {
        Resources res = ctx.getResources();
        String st = "";
        if (res.getString(R.string.haf_note_without_liability).length() > 0) {
            st += res.getString(R.string.haf_note_content_format, res.getString(R.string.haf_note_without_liability));
        }
        if (res.getString(R.string.haf_note_no_guarantee).length() > 0) {
            st = StringBuilders.fromString(st).append(res.getString(R.string.haf_note_content_format, res.getString(R.string.haf_note_no_guarantee))).toString();
        }

        if (res.getString(R.string.haf_note_copyright).length() > 0) {
            st = StringBuilders.fromString(st).append(res.getString(R.string.haf_note_content_format, res.getString(R.string.haf_note_copyright, AppUtils.getVersionBuildYear()))).toString();
        }

        if (st.length() > 0) {
            st = res.getString(R.string.haf_note_head_format, res.getString(R.string.haf_note_head)) + st;
        }

        return TalnolorTextUtils.fromHtml(st);
    }

    public static Spanned getRealTimeNoteText(Context ctx) {
        Resources res = ctx.getResources();

        // Parses the real-time HTML resource in legacy mode, passing a ResImageGetter as the image
        // getter and no tag handler.
        return Html.fromHtml(res.getString(R.string.haf_has_realtime_html), Html.FROM_HTML_MODE_LEGACY, new ResImageGetter(ctx), null);
    }

    /**
     * Returns the offline hint message for the given offline time.
     */
    public static Spanned getOfflineHintText(Context ctx, @Nullable TimeDifference offlineTimeDifference) {

        // Without a time difference the generic hint is shown. Otherwise the difference becomes a
        // DateTime in the zone from TimeZoneHolder, and ", " plus the time is appended only when
        // the time differs from LocalTimeValue(0, 0, 0, 0). At exactly that time, the date is
        // shown alone.
        if (offlineTimeDifference == null) {
            return TalnolorTextUtils.fromHtml(ctx.getString(R.string.haf_offline_hint));

        }
        DateTime dateTime = DateTimeConverter.toDateTime(offlineTimeDifference, TimeZoneHolder.Companion.getTimeZone());
        String dateString = DateTimeFormatter.getDateString(dateTime.getDate(), ctx);
        if (!dateTime.getTime().equals(new LocalTimeValue(0, 0, 0, 0))) {
            dateString = StringConcat.concat(dateString, ", ").append(DateTimeFormatter.getTimeString(dateTime.getTime(), ctx)).toString();
        }


        return TalnolorTextUtils.fromHtml(ctx.getString(R.string.haf_offline_hint_with_time, dateString));
    }

    /**
     * Output formats for durations.
     */
    public enum DurationFormatType {
        /**
         * In formatDurationMinutes, SHORT nests hours and minutes in one compact resource and
         * NORMAL uses the unit resources. LONG uses plural resources, and CON_OVERVIEW drops the
         * hours part when it is zero.
         */
        SHORT,
        NORMAL,
        LONG,
        CON_OVERVIEW; // custom format only for the overview screen
    }

    /**
     * Maps the platform type's ordinal to a long label resource: ordinals 1 to 8 each have their
     * own string and 9 and 10 give an empty label. Any other ordinal, 0 included, falls back to
     * haf_platform_u. Because the mapping follows declaration order, reordering the enum changes
     * the labels.
     */
    public static Text getLongIdForPlatform(Platform platform) {
        int stringId;
        // ordinals of the platform type
        switch (platform.type.ordinal()) {
            case 1:
                stringId = R.string.haf_platform_pl;
                break;
            case 2:
                stringId = R.string.haf_platform_st;
                break;
            case 3:
                stringId = R.string.haf_platform_ga;
                break;
            case 4:
                stringId = R.string.haf_platform_pi;
                break;
            case 5:
                stringId = R.string.haf_platform_sl;
                break;
            case 6:
                stringId = R.string.haf_platform_fl;
                break;
            case 7:
                stringId = R.string.haf_platform_ci;
                break;
            case 8:
                stringId = R.string.haf_platform_co;
                break;
            case 9:
            case 10:
                stringId = 0;
                break;
            default:
                stringId = R.string.haf_platform_u;
                break;
        }
        return stringId != 0 ? new Text.FromResource(stringId) : new Text.FromString("");
    }

    /**
     * Uses the same ordinal mapping as getLongIdForPlatform but picks the short label resources,
     * so the two switches must change together.
     */
    public static Text getShortIdForPlatform(Platform platform) {
        int stringId;
        // ordinals of the platform type
        switch (platform.type.ordinal()) {
            case 1:
                stringId = R.string.haf_platform_short_pl;
                break;
            case 2:
                stringId = R.string.haf_platform_short_st;
                break;
            case 3:
                stringId = R.string.haf_platform_short_ga;
                break;
            case 4:
                stringId = R.string.haf_platform_short_pi;
                break;
            case 5:
                stringId = R.string.haf_platform_short_sl;
                break;
            case 6:
                stringId = R.string.haf_platform_short_fl;
                break;
            case 7:
                stringId = R.string.haf_platform_short_ci;
                break;
            case 8:
                stringId = R.string.haf_platform_short_co;
                break;
            case 9:
            case 10:
                stringId = 0;
                break;
            default:
                stringId = R.string.haf_platform_short_u;
                break;
        }
        return stringId != 0 ? new Text.FromResource(stringId) : new Text.FromString("");
    }

    /**
     * The PUSH_CONSECTION_SUBSCRIPTION_INFO_TEXT setting becomes 1 when it is exactly POSITIVE and
     * 2 otherwise, including the empty default for a missing key. That number is compared with 1
     * through ValueComparator to choose between the two subscription resources.
     */
    public static String getConSubscriptionMessage(Context context, String message) {
        String infoText = MainConfig.INSTANCE.getString("PUSH_CONSECTION_SUBSCRIPTION_INFO_TEXT", "");
        int string = ValueComparator.isEqual(!infoText.equals("POSITIVE") ? 2 : 1, 1) ? R.string.haf_connection_subscription_sub : R.string.haf_connection_subscription_sub_negative;
        return context.getResources().getString(string, message);
    }

    /**
     * Splits whole minutes into hours and remaining minutes; for example 135 gives 2 and 15.
     * CON_OVERVIEW and SHORT return early with their own resources, while NORMAL and LONG build
     * the text piece by piece below.
     */
    public static Text formatDurationMinutes(int duration, DurationFormatType durationFormatType) {
        int minutes = duration % 60;
        int hours = duration / 60;

        if (durationFormatType == DurationFormatType.CON_OVERVIEW) {
            if (hours == 0) {
                return new Text.FromResource(R.string.haf_duration_overview_minutes, minutes);
            } else {
                return new Text.FromResource(R.string.haf_duration_overview, hours, minutes);
            }
        } else if (durationFormatType == DurationFormatType.SHORT) {
            return new Text.FromResource(R.string.haf_duration_short,
                    new Text.FromResource(R.string.haf_duration_short_format, hours, minutes));
        }

        // Starts from an empty Text so the hours and minutes pieces can be joined with
        // TextKt.plus.
        Text hoursText = new Text.FromString("");

        // An hours piece appears only for a non-zero hour count, and the LONG type uses the plural
        // resource so the unit agrees with the number.
        if (hours > 0) {
            if (durationFormatType != DurationFormatType.LONG) {
                hoursText = TextKt.plus(hoursText, new Text.FromResource(R.string.haf_duration_hours, hours));
            } else {
                hoursText = TextKt.plus(hoursText, new Text.FromPlurals(R.plurals.haf_plural_hours, hours, hours));
            }
        }

        // Minutes appear when non-zero or when there are no hours. So 120 gives only the hours
        // piece, 0 gives a zero-minutes piece, and 135 gives hours, a space and minutes; the space
        // is added only after an hours piece.
        if (minutes > 0 || hours == 0) {
            if (hours > 0) {
                hoursText = TextKt.plus(hoursText, " ");
            }
            if (durationFormatType != DurationFormatType.LONG) {
                hoursText = TextKt.plus(hoursText, new Text.FromResource(R.string.haf_duration_minutes, minutes));
            } else {
                hoursText = TextKt.plus(hoursText, new Text.FromPlurals(R.plurals.haf_plural_minutes, minutes, minutes));
            }
        }
        return hoursText;
    }

    /**
     * Seconds are converted by integer division, so 119 seconds count as 1 minute and 59 as 0
     * minutes. A null duration returns an empty Text.
     */
    public static Text formatDurationSeconds(@Nullable Integer duration, DurationFormatType durationFormatType) {
        if (duration == null) {
            return new Text.FromString("");
        }
        int minutes = duration / 60;
        return formatDurationMinutes(minutes, durationFormatType);
    }

    /**
     * A null platform or an empty or "---" name returns an empty Text that callers can always
     * resolve. Otherwise the format resource receives the short type label and then the name.
     */
    public static Text formatPlatform(final Platform platform, @StringRes int format) {
        if (platform == null) {
            return new Text.FromString("");
        }

        String name = platform.getName();
        if (TextUtils.isEmpty(name) || "---".equals(name)) {
            return new Text.FromString("");
        }

        // The type of the label (e.g. Gleis, Pl.)
        final Text teshStrStp = getShortIdForPlatform(platform);
        return new Text.FromResource(format,
                teshStrStp,
                name);
    }

    /**
     * Format a the long version platform label (e.g. Gleis 7, Pl. 7)
     * <p>
     * returns null, if the provided platform is no valid
     */
    public static Text formatPlatformLong(final Platform platform, @StringRes int format) {
        // Same checks as formatPlatform, but absence is reported as null and the long type label
        // is used.
        if (platform == null) {
            return null;
        }

        String name = platform.getName();
        if (TextUtils.isEmpty(name) || "---".equals(name)) {
            return null;
        }

        // The type of the label (e.g. Gleis, Pl.)
        final Text teshStrStp = getLongIdForPlatform(platform);
        return new Text.FromResource(format,
                teshStrStp,
                name);
    }

    /**
     * Make a string format time description from a CalendarDate as a "10:45" formatted string
     */
    public static String getNiceTime(Context context, CalendarDate cal) {
        // Only the time part of the converted DateTime is formatted.
        return DateTimeFormatter.getTimeString(cal.toDateTime().getTime(), context);
    }

    /**
     * Defaults to no weekday, no year and NORMAL date format.
     */
    public static String getNiceDate(Context context, CalendarDate cal) {
        return getNiceDate(context, cal, false, DateFormatType.NORMAL);
    }

    /**
     * Make a string format date description from a CalendarDate
     *
     * @param prependWeekday whether to prepend the abbreviated day of week before the date
     * @param df  type of format to use for date.  This controls whether the string contains
     *            day of week, and whether month will be short or long.
     */
    @SuppressLint("StringFormatMatches")
    public static String getNiceDate(Context context, CalendarDate cal, boolean prependWeekday, boolean showYear, DateFormatType df) {

        // Year, month and day are read with the Calendar field constants and handed to LocalDate2
        // unchanged. The date is then formatted with the requested type, weekday flag and year
        // flag.
        return DateTimeFormatter.getDateString(new LocalDate2(
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        ), context, df, prependWeekday, showYear);


    }

    /**
     * Delegates with showYear set to false.
     */
    @SuppressLint("StringFormatMatches")
    public static String getNiceDate(Context context, CalendarDate cal, boolean prependWeekday, DateFormatType df) {
        return getNiceDate(context, cal, prependWeekday, false, df);
    }

    /**
     * Returns null only when the Text overload does: a section with no label, no duration and no
     * positive distance. A null section gives an empty string.
     */
    public static @Nullable String getConSectionHeaderText(@NonNull Context ctx, @Nullable ConnectionPart section) {
        Text conSectionHeaderText = getConSectionHeaderText(section);
        return conSectionHeaderText != null ? conSectionHeaderText.get(ctx).toString() : null;
    }

    /**
     * An explicit name is used as is, even when empty. Otherwise the type's ordinal picks a
     * resource, with ordinals 0 and 2 both giving the walk text, and any ordinal without a mapping
     * gives an empty Text.
     */
    public static Text getConSectionName(@Nullable ConnectionPart section) {
        if (section == null) {
            return new Text.FromString("");
        }

        //If ConSection has a name set, use it directly.
        String name = section.getName();
        if (name != null) {
            return new Text.FromString(name);
        }

        //If ConSection doesn't have a name set, use the type instead (ordinals of ConnectionSectionType)
        int stringId;
        switch (section.getType().ordinal()) {
            case 0:
            case 2:
                stringId = R.string.haf_walk;
                break;
            case 3:
                stringId = R.string.haf_transfer;
                break;
            case 4:
                stringId = R.string.haf_bike;
                break;
            case 5:
                stringId = R.string.haf_driving_route;
                break;
            case 9:
                stringId = R.string.haf_teletaxi;
                break;
            case 11:
                stringId = R.string.haf_checkin;
                break;
            case 12:
                stringId = R.string.haf_checkout;
                break;
            default:
                // No human readable representation exists
                stringId = 0;
                break;
        }
        if (stringId != 0) {
            return new Text.FromResource(stringId);
        } else {
            return new Text.FromString("");
        }
    }

    public static Text getConSectionHeaderText(@Nullable ConnectionPart section) {

        // A null section gives an empty Text, and a journey part shows only its journey name.
        // Other parts get up to two lines: a label line with an optional transfer duration, and a
        // line naming the section with its distance and duration.
        if (section == null) {
            return new Text.FromString("");
        }

        //If ConSection is a JourneyConnectionPart, show the name of the journey.
        if (section instanceof JourneyConnectionPart) {
            return new Text.FromString(((JourneyConnectionPart) section).journey.info.name);
        }

        Text changeDuration = null;
        // The change duration counts only when it is positive, and it is formatted from seconds in
        // LONG style.
        Integer transferDuration = section.getChangeDuration();
        if (transferDuration != null && transferDuration > 0) {
            changeDuration = formatDurationSeconds(transferDuration, DurationFormatType.LONG);
        }

        //If ConSection has a label set, use it as prefix for its name.
        String label = section.getLabel();

        Text nameAndDuration = null;
        if (label != null) {
            int stringId;
            if (changeDuration != null) {
                stringId = R.string.haf_change_format_duration;
            } else {
                stringId = R.string.haf_change_format_none;
            }
            // The label fills the first argument, an empty string the second and the change
            // duration the third. The none format is used when there is no positive change
            // duration.
            nameAndDuration = new Text.FromResource(stringId, label, "", changeDuration);
        }

        Text text = null;

        //If ConSection has duration or distance set, show them as well.
        Integer duration = section.getDuration();
        int distance = section.getDistance();
        // The second line is built only when a duration exists or the distance is positive; a zero
        // distance alone does not create it.
        if (duration != null || distance > 0) {

            Text durationText = null;
            if (duration != null) {
                durationText = formatDurationSeconds(duration, DurationFormatType.LONG);
            }

            Text distanceText = null;
            // Inside this block a zero distance still gets a distance text when a duration exists.
            // Check-in and check-out sections never show a distance.
            if (distance >= 0 && section.getType() != ConnectionSectionType.CHECKIN && section.getType() != ConnectionSectionType.CHECKOUT) {
                distanceText = FormattersKt.formatDistance(distance);
            }

            // DETAILS_TRANSFER_LENGTH_FORMAT decides what appears: DISTANCE prefers distance and
            // falls back to duration, and DURATION ignores distance entirely. DURATION_DISTANCE or
            // any unknown value shows both when available. For example, a section with 300 seconds
            // and a distance of 250 uses the duration-only format under DURATION.
            String fmt = MainConfig.INSTANCE.getString("DETAILS_TRANSFER_LENGTH_FORMAT", "DURATION_DISTANCE");
            int stringId;

            switch (fmt) {
                case "DISTANCE":
                    if (distanceText != null) {
                        stringId = R.string.haf_change_format_distance;
                    } else if (durationText != null) {
                        stringId = R.string.haf_change_format_duration;
                    } else {
                        stringId = R.string.haf_change_format_none;
                    }
                    break;
                case "DURATION":
                    if (durationText != null) {
                        stringId = R.string.haf_change_format_duration;
                    } else {
                        stringId = R.string.haf_change_format_none;
                    }
                    break;
                case "DURATION_DISTANCE":
                default:
                    if (durationText != null) {
                        if (distanceText != null) {
                            stringId = R.string.haf_change_format_duration_distance;
                        } else {
                            stringId = R.string.haf_change_format_duration;
                        }
                    } else if (distanceText != null) {
                        stringId = R.string.haf_change_format_distance;
                    } else {
                        stringId = R.string.haf_change_format_none;
                    }
                    break;
            }

            // Every format receives the same three arguments in the same order: section name,
            // distance text, duration text.
            text = new Text.FromResource(stringId, getConSectionName(section), distanceText, durationText);
        }

        //If nameAndDuration is set, and duration or distance is dependent, show everything in two lines
        if (nameAndDuration != null && text != null) {
            //There was a duration text, concatenate our two results
            return TextKt.plus(TextKt.plus(nameAndDuration, "\n"), text);
        } else {
            //No duration text, return the previous result
            if (nameAndDuration != null) {
                return nameAndDuration;
            } else {
                // This is reached with text still null when there is no label and neither a
                // duration nor a positive distance, so the method then returns null.
                return text;
            }
        }
    }
}
