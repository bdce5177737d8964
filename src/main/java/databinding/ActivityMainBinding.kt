/*
 * Inflates the main drawer layout and looks up its navigation view, toolbar title and menu button
 * once, when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.melriria.dr.radio.p5.danmark.R

class ActivityMainBinding private constructor(val root: DrawerLayout) {
    val drawerLayout: DrawerLayout = root
    val navigationView: NavigationView = root.findViewById(R.id.navigation_view)
    val toolbarTitle: TextView = root.findViewById(R.id.toolbar_title)
    val menuButton: ImageView = root.findViewById(R.id.menu_button)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as DrawerLayout)
    }
}
