/*
 * Shows a dialog where the user picks a date on a swipeable pager, a time on a time wheel and
 * departure or arrival, then reports the choice through resultHandler. show() builds the views,
 * wires the listeners and the DatePagerAdapter, and must run after minOffset, maxOffset and the
 * show* flags are set, since it reads them there. The private dateTime is the shared state: page
 * changes, the date dialog and the quick buttons write it, and updateSelection() pushes it back
 * into the time wheel and pager. A result goes out only from the OK button or a quick button.
 */
package haf

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import de.talnolor.app.MainConfig
import de.talnolor.common.R
import de.talnolor.tracking.Webbug
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.ViewUtils
import kotlinx.datetime.LocalDate

/**
 * Date and time picker that lets the user choose either a departure or arrival DateTime.
 */
class DateTimePicker(val context: Context, dateTime: DateTime?, var departure: Boolean, val resultHandler: ResultHandler) {

    /**
     * Kept so a quick button can close the dialog; stays null until show() has created it.
     */
    private var dialog: AlertDialog? = null

    private var departureRadio: RadioButton? = null
    private var arrivalRadio: RadioButton? = null
    private var timePicker: TimePicker? = null
    private var pager: ViewPager2? = null
    private lateinit var datePagerAdapter: DatePagerAdapter
    private lateinit var buttonEarlier: View
    private lateinit var buttonLater: View
    private var presetsLayout: View? = null

    /**
     * A null start value falls back to the current system time, so the picker always has a date
     * and time to show.
     */
    private var dateTime = dateTime ?: DateTimeUtils.nowAsSystemDateTime()

    private val departureListener = DepartureClickListener()
    private val dateClickListener = DateClickListener()
    private val pagerSnapBinder = PagerSnapBinder()

    /**
     * Both bounds start at -1 and are handed unchanged to DatePagerAdapter and to DateTimeDialog;
     * changes made after show() do not reach the adapter already built.
     */
    var minOffset = -1
    var maxOffset = -1

    var showDepartureOption = true
    var showArrivalOption = true
    var showPresets = true


    fun show() {
        Webbug.trackEvent("datetimepicker-opened")

        val dialogBuilder = AlertDialog.Builder(context)

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.haf_combined_datetimepicker_dialog, null) as ViewGroup
        timePicker = dialogView.findViewById(R.id.picker_time)
        // Whether the wheel uses 24-hour mode comes from the isUnsupported config flag.
        timePicker?.setIs24HourView(MainConfig.getInstance().isUnsupported)

        departureRadio = dialogView.findViewById(R.id.radio_departure)
        departureRadio?.isChecked = departure
        arrivalRadio = dialogView.findViewById(R.id.radio_arrival)
        arrivalRadio?.isChecked = !departure

        departureRadio?.setOnClickListener(departureListener)
        arrivalRadio?.setOnClickListener(departureListener)

        // Each quick button takes its label and its minute offset from the same index of two
        // parallel resource arrays, and it is shown only when minOffset is zero or less.
        dialogView.findViewById<Button>(R.id.button_datetime_forward_1)?.run {
            ViewUtils.setVisible(this, minOffset <= 0)
            text = context.resources.getStringArray(R.array.haf_names_datetime_forward)[0]
            setOnClickListener(ForwardClickListener(context.resources.getIntArray(R.array.haf_values_datetime_forward)[0]))
        }

        dialogView.findViewById<Button>(R.id.button_datetime_forward_2)?.run {
            ViewUtils.setVisible(this, minOffset <= 0)
            text = context.resources.getStringArray(R.array.haf_names_datetime_forward)[1]
            setOnClickListener(ForwardClickListener(context.resources.getIntArray(R.array.haf_values_datetime_forward)[1]))
        }

        dialogView.findViewById<Button>(R.id.button_datetime_forward_3)?.run {
            ViewUtils.setVisible(this, minOffset <= 0)
            text = context.resources.getStringArray(R.array.haf_names_datetime_forward)[2]
            setOnClickListener(ForwardClickListener(context.resources.getIntArray(R.array.haf_values_datetime_forward)[2]))
        }

        pager = dialogView.findViewById(R.id.pager_date)
        pager?.registerOnPageChangeCallback(PageChangeListener())

        datePagerAdapter = DatePagerAdapter(context,
                dateTime.toLocalDate(),
                DateTimeUtils.nowAsSystemDateTime().toLocalDate(),
                dateClickListener,
                minOffset,
                maxOffset)
        pager?.adapter = datePagerAdapter
        pagerSnapBinder.bind(pager)

        buttonEarlier = dialogView.findViewById(R.id.button_earlier)
        buttonEarlier.setOnClickListener(EarlierClickListener())
        buttonLater = dialogView.findViewById(R.id.button_later)
        buttonLater.setOnClickListener(LaterClickListener())

        presetsLayout = dialogView.findViewById<View>(R.id.layout_datetime_presets)

        // Called once before the dialog exists and once after it is created, so the wheel and
        // pager show dateTime in both states.
        updateSelection()

        dialogBuilder.setView(dialogView)
        dialogBuilder.setPositiveButton(R.string.haf_ok) { dialog, _ ->
            dialog.cancel()
            // If the pager is missing, the -1 index is passed to dateAt; when that returns null,
            // nothing is reported and the dialog just closes.
            datePagerAdapter.dateAt(pager?.currentItem ?: -1)?.also { selectedDate ->
                var result: DateTime? = selectedDate.toDateTime(timePicker?.hour ?: 0, timePicker?.minute ?: 0).also {
                    dateTime = it
                }
                // A combined date and time whose timestamp is zero or negative goes out as a null
                // result instead.
                if (result.timeStamp.toLong() <= 0) {
                    result = null
                }
                resultHandler.handleResult(result, departure)
            }
        }
        dialogBuilder.setNegativeButton(R.string.haf_cancel) { dialog, _ ->
            dialog.cancel()
        }

        dialog = dialogBuilder.create()
        updateSelection()
        dialog?.show()
    }

    /**
     * Updates all UI elements in the picker, based on the current selection.
     */
    private fun updateSelection() {
        // Reads only the shared dateTime; the wheel's own values are overwritten here.
        timePicker?.minute = dateTime.time.minute
        timePicker?.hour = dateTime.time.hour

        pager?.also {
            val currentDate = datePagerAdapter.dateAt(it.currentItem)
            // The pager moves only when its date differs from dateTime. Moving it can call
            // onPageSelected, which calls this method again; that second pass sees matching dates
            // and stops.
            if (currentDate != dateTime.toLocalDate()) {
                var index = datePagerAdapter.indexOf(dateTime)
                // If the target date is outside the adapter's range, the adapter is re-centred on
                // that date by changing referenceDate, and the index is looked up again.
                if (index < 0 || index >= datePagerAdapter.itemCount) {
                    // rebuild adapter
                    datePagerAdapter.referenceDate = dateTime.toLocalDate()
                    datePagerAdapter.notifyDataSetChanged()
                    index = datePagerAdapter.indexOf(dateTime)
                }
                it.setCurrentItem(index, false)
            }
        }

        ViewUtils.setVisible(departureRadio, showDepartureOption)
        ViewUtils.setVisible(arrivalRadio, showArrivalOption)

        ViewUtils.setVisible(presetsLayout, showPresets)
    }

    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            timePicker?.also {
                // A page change keeps the wheel's hour and minute and takes only the date from the
                // new page.
                dateTime = datePagerAdapter.dateAt(position).toDateTime(it.hour, it.minute)

                // The arrow buttons turn off at the ends; with 5 pages, position 0 disables
                // earlier and position 4 disables later.
                buttonEarlier.isEnabled = position > 0
                buttonLater.isEnabled = position < datePagerAdapter.itemCount - 1

                updateSelection()
            }

        }
    }

    /**
     * OnClickListener for the Departure/Arrival RadioButtons
     */
    private inner class DepartureClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // If the departure radio is missing, departure keeps its current value; the arrival
            // radio needs no read since the two are exclusive.
            departure = departureRadio?.isChecked ?: return
        }
    }

    private inner class EarlierClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val currentItem = pager?.currentItem ?: -1

            if (currentItem > 0) {
                // The animated page move triggers PageChangeListener, which updates dateTime; this
                // click does not touch it directly.
                pager?.setCurrentItem(currentItem - 1, true)
            }
        }
    }

    private inner class LaterClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val currentItem = pager?.currentItem ?: -1

            if (currentItem < datePagerAdapter.itemCount - 1) {
                pager?.setCurrentItem(currentItem + 1, true)
            }
        }
    }

    /**
     * Only updates the stored dateTime and refreshes this picker's views. resultHandler is not called from
     * this path.
     */
    private inner class PickerCallback(val pickerDatePicker: DateTimePicker) : DateTimeDialog.Callback {
        override fun datePickerDone(datePicker: DateTimeDialog) {
            // The date comes from the secondary dialog and the time from this picker's wheel, or
            // 00:00 when the wheel is missing.
            val newDateTime = datePicker.date.toDateTime(pickerDatePicker.timePicker?.hour ?: 0, pickerDatePicker.timePicker?.minute ?: 0)
            dateTime = newDateTime
            pickerDatePicker.updateSelection()
        }
    }

    private inner class DateClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Each date page carries its LocalDate as a tag under tag_date; the cast fails if that
            // tag is absent.
            val selectedDate = v.getTag(R.id.tag_date) as LocalDate
            val selectedDateTime = selectedDate.toDateTime(timePicker?.hour ?: 0, timePicker?.minute
                    ?: 0)
            val callback = PickerCallback(this@DateTimePicker)
            // Only the date goes to the secondary dialog, with the same offset bounds, so it keeps
            // the same allowed range.
            DateTimeDialog(context, selectedDateTime.toLocalDate(), callback).also {
                it.minOffset = minOffset
                it.maxOffset = maxOffset
            }.show()
        }
    }

    private inner class ForwardClickListener(private val offset: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Without a built dialog the click does nothing; otherwise the picker closes before
            // the result is computed.
            dialog?.dismiss() ?: return
            val now = DateTimeUtils.now()
            // The offset counts in minutes from the current moment; an offset of 30 yields now
            // plus 30 minutes.
            val newTimestamp = TimestampMath.add(now, offset, DurationUnit.MINUTES)
            // in this case, reference should be the device's system timezone
            val newDateTime = DateTimeConverter.convert(newTimestamp, TimeZoneHolder.zone())

            dateTime = newDateTime
            // Offset 0 sends null, meaning "now", when REQUEST_NOW_SETS_NOW_MODE is true or unset;
            // otherwise the computed date and time goes out.
            if (offset == 0 && MainConfig.getInstance().getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
                resultHandler.handleResult(null, departure)
            } else {
                resultHandler.handleResult(newDateTime, departure)
            }
        }
    }
}
