/*
 * Shows the privacy policy read from a bundled asset text file and rendered as HTML, under a
 * toolbar title and a back button. The file is read and rendered synchronously in onCreate and
 * again on every onResume. A read error is rethrown unchecked, which crashes the activity.
 */
package com.melriria.dr.radio.p5.danmark.activities

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import base.BaseActivity
import com.melriria.dr.radio.p5.danmark.R
import java.io.IOException

class Activity_Privacy : BaseActivity() {
    private var privacyPolicyText: String? = null
    private var back: ImageView? = null
    private var tooltext: TextView? = null
    private var progress: ProgressBar? = null

    private var textViewContact: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        tooltext = findViewById(R.id.tooltext)
        back = findViewById(R.id.back)
        progress = findViewById(R.id.progress)
        progress?.visibility = ProgressBar.VISIBLE

        // The !! throws if the layout lacks this view.
        tooltext!!.text = resources.getString(R.string.drawer_privacy_policy)

        // Routing through the dispatcher lets any registered back callbacks run.
        back!!.setOnClickListener { v -> onBackPressedDispatcher.onBackPressed() }

        textViewContact = findViewById(R.id.textview_privacy_policy)


        privacyPolicyText = readPolicyFile()
        // Legacy mode separates block-level HTML elements with blank lines.
        textViewContact?.text = Html.fromHtml(privacyPolicyText, Html.FROM_HTML_MODE_LEGACY)

        progress!!.visibility = ProgressBar.GONE



    }

    override fun onResume() {
        // onResume also runs right after onCreate, so the file is read and rendered again on every
        // return to the foreground.
        privacyPolicyText = readPolicyFile()
        textViewContact?.text = Html.fromHtml(privacyPolicyText, Html.FROM_HTML_MODE_LEGACY)
        super.onResume()
    }

    private fun readPolicyFile(): String {
        var json: String? = null
        try {
            val `is` = assets.open("privarcypolicy.txt")
            // The size comes from available(), a single read fills the buffer, and the bytes are
            // decoded as UTF-8.
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charsets.UTF_8)
            return json
        } catch (e: IOException) {
            // Wrapping in RuntimeException means a missing asset ends the activity instead of
            // showing empty text.
            throw RuntimeException(e)
        }
    }
}
