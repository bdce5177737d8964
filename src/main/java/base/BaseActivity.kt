package base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    fun getBackDispatcher() = BackDispatcher()

    inner class BackDispatcher {
        /** Goes back as the system Back does: through the registered callbacks, else finishes. */
        fun navigateBack() = onBackPressedDispatcher.onBackPressed()
    }
}
