/*
 * Thin forwards to android.util.Log; logException always uses the tag Radio and includes the stack
 * trace.
 */
package com.melriria.dr.radio.p5.danmark.utilities

object Log {
    fun logException(e: Throwable) = android.util.Log.e("Radio", e.toString(), e)

    fun error(tag: String, message: String) = e(tag, message)

    fun e(tag: String, message: String) = android.util.Log.e(tag, message)

    fun d(tag: String, message: String) = android.util.Log.d(tag, message)
}
