package de.talnolor.ui.planner.screen

import talnolor.CalendarEntry
import talnolor.CalendarHelper
import talnolor.Connection

// Runs when the calendar button is clicked: hands the connection to the calendar helper
suspend fun calendarInsertCoroutine(screen: ConnectionDetailsScreen, connection: Connection) {
    // The whole connection becomes one calendar entry, added in a single call.
    val context = screen.requireContext()
    val events = CalendarEntry(connection)
    CalendarHelper.addEvent(context, events)
}
