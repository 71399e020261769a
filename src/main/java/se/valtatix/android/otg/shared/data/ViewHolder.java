/*
 * Holds the views of one list row that Listable subclasses fill in; nothing here assigns the
 * fields, so they stay null until set elsewhere.
 */
package se.valtatix.android.otg.shared.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
	public TextView leftTopText;
	public TextView leftBottomText;
	public ImageView leftIcon;
	public TextView rightTopText;
	public TextView rightBottomText;
	public ImageView rightIcon;
	public ImageView centerIcon;

	public View statusDotLayout;
	public ImageView statusIcon;

	public TextView memberNumber;
	public TextView notificationNumber;
}
