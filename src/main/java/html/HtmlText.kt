package html

import android.text.Html
import android.text.Spanned

object HtmlText {
    fun fromHtml(text: String?, flags: Int): Spanned = Html.fromHtml(text ?: "", flags)
}
