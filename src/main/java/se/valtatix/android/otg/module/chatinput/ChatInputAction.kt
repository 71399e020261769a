/*
 * An image view for one chat input action that carries an active flag, which starts as true;
 * ChatInput sets the flag through setActionViewActive and keeps inactive actions hidden.
 */
package se.valtatix.android.otg.module.chatinput

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class ChatInputAction : AppCompatImageView {

    private var isActive = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun isActive() = isActive

    fun setActive(active: Boolean) {
        this.isActive = active
    }
}
