/*
 * Reads the ANDROID_ID setting; MyApplication.onCreate must have run first, or the !! throws.
 */
package device

import android.provider.Settings
import com.melriria.dr.radio.p5.danmark.activities.MyApplication

object DeviceInfo {
    fun getDeviceId(): String? =
        Settings.Secure.getString(MyApplication.getInstance()!!.contentResolver, Settings.Secure.ANDROID_ID)
}
