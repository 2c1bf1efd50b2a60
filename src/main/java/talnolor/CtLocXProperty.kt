package talnolor

import kotlin.reflect.KMutableProperty0

/**
 * Property reference to [CtLocXHolder._ctLocX].
 */
internal class CtLocXProperty(private val para: CtLocXHolder) :
    KMutableProperty0<Int?> by para::_ctLocX
