package se.valtatix.android.otg.module.navigationview.data

import se.valtatix.android.otg.shared.fragments.MainActivityFragment

/**
 * One tab of the bottom navigation: the view id it gets, the fragment it opens (also its tag), its
 * icon and its subtitle.
 */
data class ValtatixBottomNavigationViewItem(
    val id: Int,
    val tag: MainActivityFragment.FragmentType,
    val res: Int,
    val title: String
)
