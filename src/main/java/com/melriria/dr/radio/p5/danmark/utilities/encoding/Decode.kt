/*
 * URL-encodes text as UTF-8; a null input is treated as empty.
 */
package com.melriria.dr.radio.p5.danmark.utilities.encoding

import java.net.URLEncoder

object Decode {
    fun encode(s: String?): String = URLEncoder.encode(s ?: "", "UTF-8")
}
