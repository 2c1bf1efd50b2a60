package talnolor

import androidx.fragment.app.Fragment

/**
 * Base class for all exceptions thrown with relation to a specific fragment.
 */
abstract class FragmentException(val fragment: Fragment, message: String?) : RuntimeException(message)
