/*
 * Fragment extensions that return Lazy delegates, so required arguments are read on first access.
 * Each throws IllegalArgumentException when the key's value is null.
 */
@file:JvmName("FragmentUtilsKt")

package de.talnolor.utils

import android.os.Build
import androidx.fragment.app.Fragment
import java.io.Serializable

private fun missingArg(key: String): Nothing {
    throw IllegalArgumentException("argument $key not passed")
}

fun <T : Serializable> Fragment.requireSerializableArgument(key: String, clazz: Class<T>): Lazy<T> {
    return lazy {
        // API 33 added the typed getSerializable overload. Older levels use the deprecated untyped
        // call, so the cast to T is unchecked there.
        val arg = if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getSerializable(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getSerializable(key)
        }
        @Suppress("UNCHECKED_CAST")
        (arg ?: missingArg(key)) as T
    }
}

fun Fragment.requireStringArgument(key: String): Lazy<String> {
    return lazy {
        requireArguments().getString(key) ?: missingArg(key)
    }
}
