/*
 * Selects whether navigation items are laid out as a row or a column.
 */
package se.valtatix.android.otg.module.navigationview

enum class BottomNavigationViewOrientation {
    HORIZONTAL,
    VERTICAL
}
