package base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    fun getBackDispatcher() = BackDispatcher()

    inner class BackDispatcher {
        /** As the system Back: the registered callbacks, else finish. */
        fun navigateBack() = onBackPressedDispatcher.onBackPressed()
    }
}
