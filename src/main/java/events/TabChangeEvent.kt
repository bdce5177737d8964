/*
 * An event carrying the menu item id of the drawer entry to select.
 */
package events

class TabChangeEvent(private val tabId: Int) {
    fun getTabId() = tabId
}
