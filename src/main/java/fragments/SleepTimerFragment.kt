/*
 * Counts down a number of minutes the user enters and stops RadioService when it reaches zero. The
 * timer lives in the companion object, so only one runs across all instances of the fragment, and
 * starting a new one cancels the old one.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.services.RadioService

class SleepTimerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sleep_timer, container, false)
        val remaining = view.findViewById<TextView>(R.id.remaining)
        view.findViewById<View>(R.id.start_timer).setOnClickListener {
            // Blank or non-numeric input becomes 0, and it is refused together with negative
            // values.
            val minutes = view.findViewById<EditText>(R.id.minutes).text.toString().toLongOrNull() ?: 0
            if (minutes <= 0) {
                return@setOnClickListener Toast.makeText(context, R.string.sleep_invalid, Toast.LENGTH_LONG).show()
            }
            // The application context outlives this fragment, so onFinish can still stop the
            // service after the screen is gone.
            val context = requireContext().applicationContext
            timer?.cancel()
            // The timer goes on while other screens are shown.
            timer = object : CountDownTimer(minutes * 60_000, 1000) {
                override fun onTick(millisLeft: Long) {
                    // Rounds up to whole seconds: 40001 ms left gives 41 s, shown as 0:41, and
                    // 60000 ms gives 1:00.
                    val seconds = (millisLeft + 999) / 1000
                    remaining.text = String.format("%d:%02d", seconds / 60, seconds % 60)
                }

                override fun onFinish() {
                    remaining.text = "0:00"
                    context.stopService(Intent(context, RadioService::class.java))
                }
            }.start()
        }
        return view
    }

    private companion object {
        var timer: CountDownTimer? = null
    }
}
