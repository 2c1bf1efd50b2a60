/*
 * Builds the train search request form and binds each input to a TrainSearchViewModel. The
 * starting request comes from the fragment arguments or, if there is none, from a default with an
 * empty sequence, the current date and product bits from resources. Edits go to the model as
 * copies of currentRequest() passed to updateRequest. The model's LiveData drives texts, enabled
 * states and the date and time button labels. Results from other screens arrive through a fragment
 * result listener registered in onAttach.
 */
package talnolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.viewModelFactory
import de.talnolor.android.R
import de.talnolor.ui.view.DateTimeButton
import de.talnolor.ui.view.OnlineOfflineSearchButton
import de.talnolor.utils.DateFormatType
import de.talnolor.utils.DateTimeFormatter
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.JsonParcel
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.BindingUtils

class TrainSearchRequestFragment : BaseFragment(), TitledScreen {

    /**
     * Falls back to a fresh request when the argument is missing or holds no model. Building that
     * fallback calls requireContext(), so the first read must come after attach.
     */
    val request: TrainSearchRequest by lazy {
        arguments?.getParcelable<JsonParcel>("ARG_REQUEST_PARAMS")?.getModel<TrainSearchRequest>()
            ?: TrainSearchRequest(
                "", DateTimeUtils.nowAsSystemDateTime().e(), null,
                products = MapMask(requireContext().resources.getInteger(R.integer.haf_default_trainsearch_request_product_bits))
            )
    }

    /**
     * The factory registers an initializer that receives this fragment; viewModels scopes the
     * model to this fragment.
     */
    val viewModel by viewModels<TrainSearchViewModel> {
        viewModelFactory {
            addInitializer(TrainSearchViewModel::class, TrainSearchViewModelInitializer(this@TrainSearchRequestFragment))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        setTitle(R.string.haf_nav_title_trainsearch)

        isScreenConfigured = true

        // Handles results posted under the key trainsearchRequest to the parent fragment manager,
        // and only while this fragment's lifecycle allows.
        parentFragmentManager.setFragmentResultListener("trainsearchRequest", this, TrainSearchResultListener(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.haf_screen_trainsearch_request, container, false)


        view.findViewById<EditText>(R.id.trainsearch_input_start)?.let {
            // Each copy reads currentRequest() when its callback runs, so each control changes
            // only its own field and keeps the others' edits; a null text becomes an empty
            // sequence.
            BindingUtils.bindEditText(it, viewLifecycleOwner, viewModel.startText) { text ->
                viewModel.updateRequest(viewModel.currentRequest().copy(sequence = text ?: ""))
            }
        }

        ViewUtils.setVisible(view.findViewById(R.id.trainsearch_layout_stop), viewModel.isStopVisible)

        view.findViewById<TextView>(R.id.trainsearch_input_stop)?.let {
            it.setOnClickListener(StopClickListener(this, it))
            BindingUtils.bindText(it, viewLifecycleOwner, viewModel.stopText)
        }

        view.findViewById<ImageButton>(R.id.trainsearch_button_clear_stop)?.let {
            it.setOnClickListener(ClearClickListener(this, 1))
        }

        view.findViewById<CheckBox>(R.id.trainsearch_checkbox_date)?.let {
            ViewUtils.setVisible(it, viewModel.isDateVisible)
            // Unchecking sets day to null; checking copies the current dateValue, which may itself
            // be null.
            BindingUtils.bindCompoundButton(
                it,
                viewLifecycleOwner,
                viewModel.isDateEnabled
            ) { isChecked ->
                viewModel.updateRequest(
                    viewModel.currentRequest().copy(day = if (isChecked) viewModel.dateValue.value else null)
                )
            }
        }

        // Kept nullable and captured by the displayDate observer below, which does nothing when
        // the layout lacks this button.
        val dateButton = view.findViewById<DateTimeButton>(R.id.button_date)?.apply {
            ViewUtils.setVisible(this, viewModel.isDateVisible)
            BindingUtils.bindEnabled(this, viewLifecycleOwner, viewModel.isDateEnabled)
        }

        view.findViewById<CheckBox>(R.id.trainsearch_checkbox_time)?.let {
            ViewUtils.setVisible(it, viewModel.isTimeVisible)
            BindingUtils.bindCompoundButton(
                it,
                viewLifecycleOwner,
                viewModel.isTimeEnabled
            ) { isChecked ->
                viewModel.updateRequest(
                    viewModel.currentRequest().copy(time = if (isChecked) viewModel.timeValue.value else null)
                )
            }
        }

        val timeButton = view.findViewById<DateTimeButton>(R.id.button_time)?.apply {
            ViewUtils.setVisible(this, viewModel.isTimeVisible)
            BindingUtils.bindEnabled(this, viewLifecycleOwner, viewModel.isTimeEnabled)
        }

        view.findViewById<TextView>(R.id.trainsearch_button_time_now)?.let {
            // The now button needs both the date and the time rows visible; these flags are read
            // once, when the view is built.
            ViewUtils.setVisible(it, viewModel.isTimeVisible && viewModel.isDateVisible)
            it.setOnClickListener(TimeNowClickListener(this, 1))
        }

        // Each new date replaces the label, the spoken description and the click listener, so a
        // click opens with the date currently shown.
        viewModel.displayDate.observe(viewLifecycleOwner) { date ->
            if (dateButton != null) {
                dateButton.text = DateTimeFormatter.getDateString(date, requireContext(), DateFormatType.SHORT, true)
                dateButton.contentDescription = getString(R.string.haf_descr_date_prefix) + " " +
                    DateTimeFormatter.getDateString(date, requireContext(), DateFormatType.DESCRIPTION, false)
                dateButton.setOnClickListener(DateClickListener(0, this, date))
            }
        }
        viewModel.displayTime.observe(viewLifecycleOwner) { time ->
            if (timeButton != null) {
                timeButton.text = DateTimeFormatter.getTimeString(time, requireContext())
                timeButton.contentDescription = getString(R.string.haf_descr_time_prefix) + " " +
                    DateTimeFormatter.getTimeString(time, requireContext())
                timeButton.setOnClickListener(TimeClickListener(this, time))
            }
        }

        view.findViewById<View>(R.id.trainsearch_separator_date_time)?.let {
            // For example, with the time row visible but an empty country code, the separator
            // stays hidden, because no country row follows it.
            ViewUtils.setVisible(it, (viewModel.isDateVisible || viewModel.isTimeVisible) && viewModel.countryCode.isNotEmpty())
        }

        view.findViewById<CheckBox>(R.id.trainsearch_checkbox_country)?.let {
            ViewUtils.setVisible(it, viewModel.countryCode.isNotEmpty())
            // The country row appears only for a non-empty code; checking it puts that code into
            // lid, and unchecking sets lid to null.
            BindingUtils.bindCompoundButton(
                it,
                viewLifecycleOwner,
                viewModel.isCountryEnabled
            ) { isChecked ->
                viewModel.updateRequest(
                    viewModel.currentRequest().copy(lid = if (isChecked) viewModel.countryCode else null)
                )
            }
        }

        view.findViewById<OnlineOfflineSearchButton>(R.id.trainsearch_button_search)?.let {
            it.setOnSearchListener(SearchListener(this))
        }

        return view
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
