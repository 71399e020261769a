/*
 * A ConstraintLayout that turns a list of navigation items into a row or column of item views,
 * spaced by a ConstraintSet chain, and reports taps to a NavigationListener. Each constructor runs
 * initialize, which reads colors and orientation from XML attributes, paints the background, picks
 * the bar thickness and adds a 1dp divider. setup must run next: it needs layoutParams to exist
 * and sets the lateinit listener that selectItem uses. The item views call back into selectItem
 * through ItemSelector, and selectItem then updates every item before navigating.
 */
package se.valtatix.android.otg.module.navigationview

import android.content.Context
import android.util.AttributeSet
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import kotlin.reflect.KProperty1

import se.valtatix.android.otg.R
import se.valtatix.android.otg.module.navigationview.data.ValtatixBottomNavigationViewItem
import se.valtatix.android.otg.shared.fragments.MainActivityFragment
import se.valtatix.android.otg.shared.utils.toDPPixels

class ValtatixBottomNavigationView : ConstraintLayout, ValtatixBottomNavigationItemView.ItemSelector {

    /**
     * Item views in the order setup created them; only setup fills this list, so badge, select and
     * hide calls before setup do nothing.
     */
    private val listOfViewItems = mutableListOf<ValtatixBottomNavigationItemView>()
    /**
     * The four colors stay null unless the XML sets them; null background and divider fall back to
     * resource colors, while the two tints are passed to item views as they are.
     */
    private var colorSelected: Int? = null
    private var colorDeselected: Int? = null
    private var colorBackground: Int? = null
    private var colorDivider: Int? = null
    /**
     * Thickness of the bar: used as the height when horizontal and as the width when vertical.
     */
    private var bottomNavigationHeight: Int = 0
    private var attrs: AttributeSet? = null
    /**
     * Set only in setup; calling selectItem before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navigationListener: NavigationListener
    /**
     * Reused by setup, whose clone call replaces whatever it held before.
     */
    private var cSet = ConstraintSet()
    private var orientation: BottomNavigationViewOrientation =
        BottomNavigationViewOrientation.HORIZONTAL

    //region Public api

    fun setBadgeForItem(item: MainActivityFragment.FragmentType, badgeNumber: Int) {
        // Matches on tag equality, so every item view tagged with this fragment type gets the
        // badge, and no match means no change.
        for (view in listOfViewItems.filter { it -> it.tag == item }) {
            view.setBadgeNumber(badgeNumber)
        }
    }

    /**
     * Reached when an item view is tapped; every item view gets the tag so each can set its own
     * selected or deselected state, and only then is the listener told to navigate.
     */
    override fun selectItem(tag: MainActivityFragment.FragmentType) {
        for (view in listOfViewItems) {
            view.setCurrentItem(tag)
        }
        navigationListener.navigateTo(tag)
    }

    /**
     * Same visual update as selectItem but leaves navigationListener untouched, so it does not
     * need setup to have set the listener.
     */
    fun selectItemWithoutNavigate(tag: MainActivityFragment.FragmentType) {
        for (view in listOfViewItems) {
            view.setCurrentItem(tag)
        }
    }

    fun hideItem(item: String) {
        // Compares each view's tag with a String; only views whose tag equals this string are set
        // to GONE.
        for (view in listOfViewItems.filter { it ->
            it.tag == item
        }) {
            view.visibility = View.GONE
        }
    }
    //endregion

    constructor(context: Context) : super(context) {
        // Each constructor ends in initialize, so attribute parsing and the divider happen however
        // the view is created.
        println("constructor1")
        initialize(null)
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        println("constructor2")
        initialize(set)
    }

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        println("constructor3")
        initialize(set)
    }

    //region Init and setup

    private fun initialize(attrs: AttributeSet?) {
        println("initialize")
        this.attrs = attrs
        if (attrs != null) {
            // Reads attributes by index into the ValtatixBottomNavigationView styleable; the
            // TypedArray must be recycled below and not read afterwards.
            val array = context.obtainStyledAttributes(
                attrs,
                R.styleable.ValtatixBottomNavigationView,
                0,
                0
            )
            val isVertical: Boolean = array.getBoolean(0, false)
            // A color that is not set in attrs stays null, so the default_nav_background and
            // default_divider_color fallbacks still apply to it.
            this.colorSelected = if (array.hasValue(4)) array.getColor(4, 0) else null
            this.colorDeselected = if (array.hasValue(3)) array.getColor(3, 0) else null
            this.colorBackground = if (array.hasValue(1)) array.getColor(1, 0) else null
            this.colorDivider = if (array.hasValue(2)) array.getColor(2, 0) else null
            // With no attrs this block is skipped and orientation keeps its HORIZONTAL default.
            when (isVertical) {
                true -> {
                    orientation = BottomNavigationViewOrientation.VERTICAL
                }
                else -> {
                    orientation = BottomNavigationViewOrientation.HORIZONTAL
                }
            }
            array.recycle()
        }
        //bind background color
        if (colorBackground != null) {
            this.setBackgroundColor(colorBackground!!)
        } else {
            this.setBackgroundColor(context.resources.getColor(R.color.default_nav_background))
        }
        // retrieve android design-support bottomNavigationHeight if possible , otherwise we use the same on ourselves
        val resourceId = resources.getIdentifier(
            "design_bottom_navigation_height",
            "dimen", context.packageName
        )
        bottomNavigationHeight = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)
        }
        // add a upperside divider
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Pins the divider to the top, left and right of this layout, full width and toDPPixels(1,
        // resources) pixels tall, truncated to an Int.
        params.topToTop = id
        params.leftToLeft = id
        params.rightToRight = id
        params.width = LayoutParams.MATCH_PARENT
        params.height = toDPPixels(1, resources).toInt()
        val divider = View(context)
        // A generated id lets the ConstraintSet clone in setup carry the divider's constraints
        // with it.
        divider.id = ViewCompat.generateViewId()
        if (colorDivider != null) {
            divider.setBackgroundColor(colorDivider!!)
        } else {
            divider.setBackgroundColor(context.resources.getColor(R.color.default_divider_color))
        }
        divider.layoutParams = params
        this.addView(divider)
    }

    fun setup(
        navigationListener: NavigationListener,
        navItems: MutableList<ValtatixBottomNavigationViewItem>
    ) {
        this.navigationListener = navigationListener
        //bind layoutparams.width/height
        when (orientation) {
            BottomNavigationViewOrientation.HORIZONTAL -> {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = bottomNavigationHeight
            }
            BottomNavigationViewOrientation.VERTICAL -> {
                layoutParams.width = bottomNavigationHeight
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        println("setup")
        // add item views into viewgroup
        val weights = mutableListOf<Float>()
        // Ends as the last index, e.g. 3 for four items; indexOf returns the first equal element,
        // so equal items in the list resolve to the earlier index. An empty list leaves it 0 and
        // navItems[0] below throws.
        var endIndex: Int = 0
        for (navItem in navItems) {
            endIndex = navItems.indexOf(navItem)
            weights.add(1f)
            ValtatixBottomNavigationItemView(context).apply {
                tintSelected = colorSelected
                tintDeselected = colorDeselected
                // The view id must equal navItem.id because the chain and connect calls below
                // refer to the views by these ids.
                this.id = navItem.id
                this.tag = navItem.tag
                // measuredHeight and measuredWidth are 0 if this layout has not been measured yet
                // when setup runs.
                this.setup(
                    this@ValtatixBottomNavigationView,
                    navItem,
                    this@ValtatixBottomNavigationView.orientation,
                    navItems.size,
                    this@ValtatixBottomNavigationView.measuredHeight,
                    this@ValtatixBottomNavigationView.measuredWidth
                )
                listOfViewItems.add(this)
                this@ValtatixBottomNavigationView.addView(this)
            }
        }

        // add constraints from existing views including divider
        cSet.clone(this)
        when (orientation) {
            BottomNavigationViewOrientation.HORIZONTAL -> {
                // Every weight is 1f, so the items share the space equally; CHAIN_SPREAD_INSIDE
                // keeps the first and last items at the chain ends.
                this.cSet.createHorizontalChain(
                    navItems[0].id, ConstraintSet.LEFT,
                    navItems[endIndex].id, ConstraintSet.RIGHT,
                    navItems.map({ it -> it.id }).toIntArray(), weights.toFloatArray(),
                    ConstraintSet.CHAIN_SPREAD_INSIDE
                )
            }
            BottomNavigationViewOrientation.VERTICAL -> {
                this.cSet.createVerticalChain(
                    navItems[0].id, ConstraintSet.TOP,
                    navItems[endIndex].id, ConstraintSet.BOTTOM,
                    navItems.map({ it -> it.id }).toIntArray(), weights.toFloatArray(),
                    ConstraintSet.CHAIN_SPREAD_INSIDE
                )
            }
        }
        // Connects each item explicitly: the first to the parent's start edge and its next
        // neighbor, middle items to both neighbors, the last to its previous neighbor and the
        // parent's end edge. For three items, index 1 takes the middle branch. A single item takes
        // the first branch and reads navItems[1], which throws.
        for (navItem in navItems) {
            val index = navItems.indexOf(navItem)
            when (this.orientation) {
                BottomNavigationViewOrientation.HORIZONTAL -> {
                    if (index == 0) {
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.LEFT,
                            this.id,
                            ConstraintSet.LEFT,
                            0
                        )
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.RIGHT,
                            navItems[index + 1].id,
                            ConstraintSet.LEFT,
                            0
                        )
                    } else if (index < navItems.size - 1) {
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.LEFT,
                            navItems[index - 1].id,
                            ConstraintSet.RIGHT,
                            0
                        )
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.RIGHT,
                            navItems[index + 1].id,
                            ConstraintSet.LEFT,
                            0
                        )
                    } else if (index == navItems.size - 1) {
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.LEFT,
                            navItems[index - 1].id,
                            ConstraintSet.RIGHT,
                            0
                        )
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.RIGHT,
                            this.id,
                            ConstraintSet.RIGHT,
                            0
                        )
                    }
                    // On the cross axis every item stretches between the parent's top and bottom
                    // edges.
                    this.cSet.connect(navItem.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, 0)
                    this.cSet.connect(
                        navItem.id,
                        ConstraintSet.BOTTOM,
                        this.id,
                        ConstraintSet.BOTTOM,
                        0
                    )
                }
                BottomNavigationViewOrientation.VERTICAL -> {
                    if (index == 0) {
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.TOP,
                            this.id,
                            ConstraintSet.TOP,
                            0
                        )
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.BOTTOM,
                            navItems[index + 1].id,
                            ConstraintSet.TOP,
                            0
                        )
                    } else if (index < navItems.size - 1) {
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.TOP,
                            navItems[index - 1].id,
                            ConstraintSet.BOTTOM,
                            0
                        )
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.BOTTOM,
                            navItems[index + 1].id,
                            ConstraintSet.TOP,
                            0
                        )
                    } else if (index == navItems.size - 1) {
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.TOP,
                            navItems[index - 1].id,
                            ConstraintSet.BOTTOM,
                            0
                        )
                        this.cSet.connect(
                            navItem.id,
                            ConstraintSet.BOTTOM,
                            this.id,
                            ConstraintSet.BOTTOM,
                            0
                        )
                    }
                    // Vertical mirror of the cross axis: each item is bound to the parent's left
                    // and right edges.
                    this.cSet.connect(navItem.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT, 0)
                    this.cSet.connect(
                        navItem.id,
                        ConstraintSet.RIGHT,
                        this.id,
                        ConstraintSet.RIGHT,
                        0
                    )
                }
            }
        }
        // Writes the built constraints onto the children; the layout reflects the chain only after
        // this call.
        this.cSet.applyTo(this)
    }

    //endregion

    // collects the value of the given property from every element of the list
    private fun <T, Y> listOfField(list: List<T>, property: KProperty1<T, Y>): List<Y> {
        val result = ArrayList<Y>()
        for (element in list) {
            result.add(property.get(element))
        }
        return result
    }

    /**
     * Implemented by the host; only selectItem calls navigateTo, once per selection.
     */
    interface NavigationListener {
        fun navigateTo(fragmentType: MainActivityFragment.FragmentType)
    }

}
