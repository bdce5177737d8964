/*
 * Lists the saved favourites by name and plays the one that is tapped.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.ListFragment
import com.melriria.dr.radio.p5.danmark.services.RadioService
import com.melriria.dr.radio.p5.danmark.utilities.FavouriteManager

class FavouritesFragment : ListFragment() {
    /**
     * Read once, lazily, so the names and the tap positions share one snapshot; favourites added
     * later show only in a new fragment.
     */
    private val favourites by lazy { FavouriteManager(requireContext()).getFavourites() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, favourites.map { it.getRadioName() })
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) =
        RadioService.play(requireContext(), favourites[position])
}
