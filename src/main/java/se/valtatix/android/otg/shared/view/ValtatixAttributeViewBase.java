/*
 * Reads a set of custom XML attributes into protected fields when the view is constructed, then
 * inflates the chosen layout as children of this LinearLayout. The attributes cover title,
 * subtitle, display mode, toolbar icons and texts, two view icons, layout and font style.
 * Subclasses supply a default layout through setDefaultLayout and use the fields after
 * construction. ButterKnife bindings are made when inflation finishes, dropped on detach and made
 * again on reattach, so bound child fields exist only while the view is bound.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ValtatixAttributeViewBase extends LinearLayout
{

	private final Logger LOG = LoggerFactory.getLogger(ValtatixAttributeViewBase.class);


	protected String subTitleString;
	protected String titleString;
	protected String rightTextString;
	protected String leftTextString;


	/**
	 * Holds the raw display attribute, which is 0 (BOTH) when the attribute is absent; subclasses
	 * compare it against EDIT and NON_EDIT.
	 */
	protected int displayMode;

	protected Unbinder unbinder;


	protected Drawable viewIcon1;
	protected Drawable viewIcon2;


	protected static int BOTH = 0;
	protected static int EDIT = 1;
	protected static int NON_EDIT = 2;
	protected static int NON_EDIT_IF_NOT_CHANGEABLE_NUMBER = 3;
	protected Drawable leftIconDrawable;
	protected Drawable rightIconDrawable;

	/**
	 * Layout resource to inflate; it stays 0 until setDefaultLayout or the XML attribute sets it.
	 */
	protected int layout = 0;
	protected int fontstyle = 0;
	private void setLayout(TypedArray typedArray) {
		// Passing the current value as the default lets a subclass default from setDefaultLayout
		// survive when the XML names no layout.
		layout = typedArray.getResourceId(0, layout);
		typedArray.recycle();
	}
	// Subclasses set their default layout here before the XML attribute is read
	protected void setDefaultLayout() {

	}
	private void setFontStyle(TypedArray typedArray) {
		fontstyle = typedArray.getResourceId(0, fontstyle);
		typedArray.recycle();
	}


	private void setTitle(TypedArray typedArray) {
		// Each setter reads index 0 of its single-attribute styleable and recycles the array; a
		// missing string leaves the field null rather than overwriting it.
		CharSequence s = typedArray.getString(0);
		if (s != null)
		{
			titleString = s.toString();
		}
		typedArray.recycle();
	}

	private void setSubTitle(TypedArray typedArray) {
		CharSequence s = typedArray.getString(0);
		if (s != null)
		{
			subTitleString = s.toString();
		}
		typedArray.recycle();
	}

	private void setDisplayMode(TypedArray typedArray) {
		displayMode = typedArray.getInt(0, 0);
		typedArray.recycle();
	}
	private void setLeftText(TypedArray typedArray) {
		CharSequence s = typedArray.getString(0);
		if (s != null)
		{
			leftTextString = s.toString();
		}
		typedArray.recycle();
	}

	private void setRightText(TypedArray typedArray) {
		CharSequence s = typedArray.getString(0);
		if (s != null)
		{
			rightTextString = s.toString();
		}
		typedArray.recycle();
	}

	private void setToolbarLeftIcon(TypedArray typedArray) {
		leftIconDrawable = typedArray.getDrawable(0);
		typedArray.recycle();
	}
	private void setToolbarRightIcon(TypedArray typedArray) {
		rightIconDrawable = typedArray.getDrawable(0);
		typedArray.recycle();
	}

	private void setViewIcon1(TypedArray typedArray) {
		viewIcon1 = typedArray.getDrawable(0);
		typedArray.recycle();
	}

	private void setViewIcon2(TypedArray typedArray) {
		viewIcon2 = typedArray.getDrawable(0);
		typedArray.recycle();
	}


	/**
	 * Inflates layout with this as the root, so the layout's views become this view's children;
	 * layout must hold a valid resource by the time this runs.
	 */
	protected void init(Context context)
	{
		inflate(context, layout, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binds ButterKnife to the children inflated in init, which fills the subclass @BindView
		// fields.
		unbinder = ButterKnife.bind(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skips binding when bindings already exist, so only a view that was detached earlier is
		// bound again.
		if (unbinder == null) {
			unbinder = ButterKnife.bind(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unbinding clears the bound fields; reattaching the same view binds them again.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	public ValtatixAttributeViewBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Get any attributes out of the XML


		setTitle(context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_property));
		setSubTitle(context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_property_sub));

		setDisplayMode(context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_property_display ));

		setToolbarLeftIcon(context.obtainStyledAttributes(attrs, R.styleable.valtatix_toolbar_property_lefticon));
		setToolbarRightIcon(context.obtainStyledAttributes(attrs, R.styleable.valtatix_toolbar_property_righticon));
		setLeftText(context.obtainStyledAttributes( attrs, R.styleable.valtatix_toolbar_property_lefttext ));
		setRightText(context.obtainStyledAttributes( attrs, R.styleable.valtatix_toolbar_property_righttext ));

		setViewIcon1(context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_property_img1 ));
		setViewIcon2(context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_property_img2 ));
		// Runs after the other attributes are read and before setLayout, so an XML layout
		// attribute overrides the subclass default. Because this runs inside the base constructor,
		// an override executes before its own class's field initializers.
		setDefaultLayout();
		setLayout( context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_layout ));
		setFontStyle( context.obtainStyledAttributes( attrs, R.styleable.valtatix_view_text ));
		// Inflation comes last, once layout holds its final value.
		init(context);
	}
}
