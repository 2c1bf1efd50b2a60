package talnolor

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentResultOwner
import de.talnolor.utils.ClientInfoUtils
import de.talnolor.utils.ErrorMessageFormatter

/**
 * Base for planner actions that validate connection requests, report through
 * ValidationResultListener and let subclasses show or hide loading through setUILoading.
 */
abstract class PlannerActionsBase(
    activity: FragmentActivity,
    viewNavigation: Dismissable,
    fragmentResultOwner: FragmentManager,
) {

    val activity: ComponentActivity = activity
    val viewNavigation: Dismissable = viewNavigation
    val fragmentResultOwner: FragmentResultOwner = fragmentResultOwner

    val timeoutMillis = 300L
    val mainHandler = Handler(Looper.getMainLooper())
    val appContext: Context = activity.applicationContext

    /**
     * Holds the running validation; it is cleared on failure, on completion and on cancel.
     */
    var currentValidation: ConnectionRequestValidator? = null

    /**
     * The [ValidationResultListener] provides callbacks for the validation of [TalnolorConnectionRequestParams].
     */
    interface ValidationResultListener {

        /**
         * Callback after the validation was finished.
         * For further processing the [requestParameters] should be used.
         *
         * @param requestParameters the [TalnolorConnectionRequestParams] to use for further processing
         * @param mayLogin the flag handed over by the validation callback
         */
        fun onValidated(requestParameters: TalnolorConnectionRequestParams, mayLogin: Boolean)

        /**
         * Callback for when the validation failed.
         *
         * @param requestParameters the [TalnolorConnectionRequestParams] for error handling
         * @param message the error message to show to the user
         */
        fun onValidationError(requestParameters: TalnolorConnectionRequestParams, message: String?)
    }

    /**
     * An inner class, so it can call setUILoading and clear currentValidation on the enclosing
     * instance.
     */
    inner class RequestValidatorCallback(
        val context: Context,
        val keepOpen: Boolean,
        val callback: ValidationResultListener,
    ) : RequestValidator.Callback {
        /**
         * The loading state is hidden before the listener gets the formatted error.
         */
        override fun onValidationFailed(params: RequestParams, reason: ErrorReason, h: Location?) {
            setUILoading(false)
            callback.onValidationError(
                params as TalnolorConnectionRequestParams,
                ErrorMessageFormatter.formatErrorForOutput(context, reason, h),
            )
            currentValidation = null
        }

        override fun onValidationComplete(params: RequestParams) {
            // With keepOpen the result goes straight to the listener, and keepOpen is passed on as
            // mayLogin.
            if (keepOpen) {
                callback.onValidated(params as TalnolorConnectionRequestParams, keepOpen)
                setUILoading(false)
            } else {
                // Without keepOpen, client info is loaded in the activity's lifecycle scope first.
                // A load failure reaches the listener as a validation error carrying the exception
                // message.
                LifecycleScopes
                    .forOwner(activity)
                    .launch {
                        val clientInfoResult = ClientInfoLoader.load(context)
                        setUILoading(false)
                        ClientInfoUtils.evaluateServersideClientInfo(activity, ClientInfoVerification.State.DENIED)
                        clientInfoResult.exceptionOrNull()?.let {
                            callback.onValidationError(params as TalnolorConnectionRequestParams, it.message)
                        } ?: callback.onValidated(params as TalnolorConnectionRequestParams, keepOpen)
                    }
            }
            // This runs before the launched coroutine ends, so cancelValidation cannot reach a
            // request whose client info is still loading.
            currentValidation = null
        }
    }

    /**
     * Shows or hides the loading state of the UI.
     */
    abstract fun setUILoading(loading: Boolean)

    /**
     * Cancels the current validation if there is any.
     */
    fun cancelValidation() {
        // Does nothing when no validation is running.
        currentValidation
            ?.apply {
                canceled = true
                currentValidation = null
                setUILoading(false)
            }
    }
}
