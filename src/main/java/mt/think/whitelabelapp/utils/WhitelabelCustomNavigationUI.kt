package mt.think.whitelabelapp.utils

import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.ui.main.MainActivityPresenter

/**
 * Joins the bottom bar to the nav controller. The card item opens no destination: it shows the
 * barcode popup and stays unselected.
 */
class WhitelabelCustomNavigationUI(private val presenter: MainActivityPresenter) {

    fun setupWithNavController(bottomNavigationView: BottomNavigationView, navController: NavController) {
        NavigationUI.setupWithNavController(bottomNavigationView, navController)
        bottomNavigationView.setOnItemSelectedListener { item ->
            if (item.itemId == R.id.bottom_menu_card) {
                presenter.showBarcodeLayout()
                false
            } else {
                NavigationUI.onNavDestinationSelected(item, navController)
            }
        }
    }
}
