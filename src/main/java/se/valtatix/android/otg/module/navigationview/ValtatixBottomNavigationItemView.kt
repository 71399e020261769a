/*
 * Builds one entry of a bottom navigation bar as a ConstraintLayout: an icon, a subtitle under it
 * and a count badge at the icon's corner. setup must run first, because it creates the child
 * views, adds them and stores two constraint sets. These sets differ only in the icon's vertical
 * bias. setCurrentItem then switches between the two sets and sets the icon tint and the subtitle
 * animation. setBadgeNumber forwards a count to the BadgeDrawable.
 */
package se.valtatix.android.otg.module.navigationview

import android.animation.Animator
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.TransitionManager
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import se.valtatix.android.otg.R
import se.valtatix.android.otg.module.navigationview.data.ValtatixBottomNavigationViewItem
import se.valtatix.android.otg.shared.fragments.MainActivityFragment
import se.valtatix.android.otg.shared.utils.expandXY
import se.valtatix.android.otg.shared.utils.inflate
import se.valtatix.android.otg.shared.view.ValtatixTextView

class ValtatixBottomNavigationItemView : ConstraintLayout {

    /**
     * Kept so a later deselection can cancel a running subtitle expansion.
     */
    var subTitleAnimator: Animator? = null
    var tintSelected: Int? = null
    var tintDeselected: Int? = null
    private lateinit var iconView: AppCompatImageView
    private lateinit var badgeView: ImageView
    private lateinit var subTitleView: ValtatixTextView

    private lateinit var badgeDrawable: BadgeDrawable

    private val selectedSet: ConstraintSet = ConstraintSet()
    private val deselectedSet: ConstraintSet = ConstraintSet()
    private var isCurrentItem: Boolean = false
    /**
     * Tag from the previous setCurrentItem call; repeated calls with the same tag do nothing.
     */
    private var lastSelectedItemtag: MainActivityFragment.FragmentType? = null

    /**
     * Receives the clicked item's tag.
     */
    interface ItemSelector {
        fun selectItem(tag: MainActivityFragment.FragmentType)
    }

    constructor(context: Context) : super(context) {
        initialize(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(attrs)
    }

    private fun initialize(attrs: AttributeSet?) {
    }

    /**
     * Call once before setBadgeNumber or setCurrentItem, which use the lateinit views created
     * here. Horizontal items get totalSize/count wide, e.g. 1080/4 = 270px. Vertical items get
     * (screen height - action bar height)/count tall. A count of 0 throws ArithmeticException.
     */
    fun setup(selector: ItemSelector, item: ValtatixBottomNavigationViewItem, orientation: BottomNavigationViewOrientation, count: Int, fixedSize: Int, totalSize: Int) {
        setOnClickListener {
            selector.selectItem(item.tag)
            isSelected = true
        }

        layoutParams = if (orientation == BottomNavigationViewOrientation.HORIZONTAL) {
            LayoutParams(totalSize / count, fixedSize)
        } else {
            val fSize = (resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.default_action_bar_height)) / count
            LayoutParams(fixedSize, fSize)
        }
        setBackgroundColor(resources.getColor(android.R.color.transparent))
        val outValue = TypedValue()
        // The transparent colour is replaced at once by the theme's ripple; borderless from API
        // 21, bounded before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        } else {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        }
        this.setBackgroundResource(outValue.resourceId)

        //Adds content
        setupIconView(item)
        // Each setup step generates the child's id. The constrain steps that follow rely on
        // iconView.id already existing.
        setupSubTitle(item)
        setupBadgeView(item)

        //Constrains views
        constrainIconView(orientation)
        constrainSubTitle()
        constrainBadgeView()

        //Make sure views are on screen
        addView(iconView)
        addView(subTitleView)
        addView(badgeView)

        // Cloned after the views are added, so both sets hold the full layout; selection raises
        // the icon to 30% bias from the centred 50%.
        selectedSet.clone(this)
        deselectedSet.clone(this)
        selectedSet.setVerticalBias(iconView.id, .3f)
        deselectedSet.setVerticalBias(iconView.id, .5f)

        requestLayout()
    }

    private fun setupIconView(item: ValtatixBottomNavigationViewItem) {
        iconView = AppCompatImageView(context)
        iconView.id = ViewCompat.generateViewId()
        iconView.setImageResource(item.res)
    }

    private fun setupBadgeView(item: ValtatixBottomNavigationViewItem) {
        badgeDrawable = BadgeDrawable(context)
        badgeView = ImageView(context)
        badgeView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        badgeView.id = ViewCompat.generateViewId()
        badgeView.setImageDrawable(badgeDrawable)
        badgeView.setPadding(0, 0, 0, 0)
    }

    private fun setupSubTitle(item: ValtatixBottomNavigationViewItem) {
        subTitleView = inflate(R.layout.navigation_subtitle_telavoxtextview) as ValtatixTextView
        subTitleView.text = item.title

        // Read only here, so tintSelected must be set before setup to colour the subtitle.
        if (tintSelected != null) {
            subTitleView.setTextColor(tintSelected!!)
        } else {
            subTitleView.setTextColor(context.resources.getColor(R.color.default_selected_color))
        }
        subTitleView.id = ViewCompat.generateViewId()
    }

    private fun constrainIconView(orientation: BottomNavigationViewOrientation) {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.apply {
            // Anchored on all four sides to this layout's own id.
            topToTop = id
            bottomToBottom = id
            leftToLeft = id
            rightToRight = id
        }

        iconView.layoutParams = params
    }

    private fun constrainBadgeView() {
        // A badgeSize square pinned against the icon's top and right edges.
        val params = LayoutParams(context.resources.getDimensionPixelSize(R.dimen.badgeSize), context.resources.getDimensionPixelSize(R.dimen.badgeSize))
        params.apply {
            bottomToTop = iconView.id
            leftToRight = iconView.id
            rightToRight = iconView.id
            topToTop = iconView.id
            setMargins(0, 0, 0, 0)
        }
        badgeView.layoutParams = params
    }

    private fun constrainSubTitle() {
        // Zero sizes mean match-constraint: the subtitle fills the full width and the space from
        // the icon's bottom down to the layout's bottom.
        val params = LayoutParams(0, 0)
        params.apply {
            topToBottom = iconView.id
            bottomToBottom = id
            leftToLeft = id
            rightToRight = id
        }
        subTitleView.layoutParams = params
    }

    /**
     * Applies the selected or deselected set according to isCurrentItem, then starts a delayed
     * transition on this layout.
     */
    private fun applyTransition() {
        if (isCurrentItem) {
            selectedSet.applyTo(this)
        } else {
            deselectedSet.applyTo(this)
        }
        TransitionManager.beginDelayedTransition(this)
    }

    /**
     * With a selected tint, the current item gets it, and others get tintDeselected or the default
     * deselected colour. Without one, the current item gets the default selected colour and others
     * have their filter cleared. In that case tintDeselected is ignored.
     */
    private fun tintMyShit(integer: Int?, integer1: Int?) =
            integer?.let {
                if (isCurrentItem)
                    iconView.setColorFilter(it, PorterDuff.Mode.SRC_IN)
                integer1?.let {
                    if (!isCurrentItem)
                        iconView.setColorFilter(it, PorterDuff.Mode.SRC_IN)
                } ?: run {
                    if (!isCurrentItem)
                        iconView.setColorFilter(context.resources.getColor(R.color.default_deselected_color), PorterDuff.Mode.SRC_IN)
                }
            } ?: run {
                if (isCurrentItem)
                    iconView.setColorFilter(context.resources.getColor(R.color.default_selected_color), PorterDuff.Mode.SRC_IN)
                else
                    iconView.clearColorFilter()
            }

    /**
     * Counts above zero show the badge and 100 or more shows "99+"; invalidating the ImageView
     * redraws it.
     */
    fun setBadgeNumber(count: Int) {
        badgeDrawable.count = count
        badgeView.invalidate()
    }

    fun setCurrentItem(selectedTag: MainActivityFragment.FragmentType) {
        // Compares View.tag, which setup never assigns, so it must already hold this item's
        // FragmentType for the item to become current.
        this.isCurrentItem = tag == selectedTag
        // The first call always runs, because lastSelectedItemtag starts null.
        if (lastSelectedItemtag != selectedTag) {
            isSelected = isCurrentItem
            applyTransition()
            tintMyShit(tintSelected, tintDeselected)
            if (isCurrentItem) {
                // The current item expands its subtitle; the others cancel any running expansion
                // and hide the subtitle through alpha.
                subTitleAnimator = subTitleView.expandXY()
                subTitleAnimator?.start()
            } else {
                subTitleAnimator?.cancel()
                subTitleView.alpha = 0f
            }
        }
        lastSelectedItemtag = selectedTag

    }
}
