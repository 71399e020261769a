/*
 * Builds a chat input bar from a layout: a mention-aware text field, a send button, a row of
 * ChatInputAction icons and a control button that brings the row back. Focus, clicks, typing and a
 * five-second inactivity timer all go through toggle, which hides the actions when the field gains
 * focus or gets text and shows them when focus leaves, the text turns blank or the empty field
 * sits idle. With fewer than two actions, toggling is switched off. Click ids and keyboard media
 * events are passed to the View set through setContractView, and lifecycle resume and pause attach
 * and detach the field's listeners, so the two must alternate.
 */
package se.valtatix.android.otg.module.chatinput

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.PorterDuff
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import se.valtatix.android.otg.R
import se.valtatix.android.otg.features.chat.messages.attachment.KeyboardMediaEvent
import se.valtatix.android.otg.shared.utils.ImageHelperUtils
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText

class ChatInput : ConstraintLayout, LifecycleObserver, ChatInputContract.Component {

    internal var inputText: ValtatixMentionEditText? = null
    private var sendButton: AppCompatImageView? = null
    /**
     * True while the field holds non-blank text; the inactivity timer restores the actions only
     * when this is false.
     */
    internal var textChanged: Boolean = false
    /**
     * True while the action icons are shown; toggle(true) sets it false as it hides them, and
     * toggle(false) sets it back to true.
     */
    internal var isExpanded = true
    private var controlButton: ImageView? = null
    /**
     * When false, toggle does nothing and the action row keeps its current visibility; it turns
     * false once fewer than two actions remain.
     */
    private var showHideActions = true
    /**
     * Read from the styled attribute and true by default; when false, toggleItemsWithVisibility
     * leaves the control button alone, so it stays GONE.
     */
    private var showControlButton = true

    /**
     * Number of ChatInputAction children found at setup, lowered by one each time an action is
     * turned off while the row is shown.
     */
    private var nbrOfActions = 0

    // Shows the actions again after 5 seconds without any typing
    private val countDownTimer = object : CountDownTimer(5000, 1000) {

        // The 1000 ms tick interval has no effect, because onTick is empty.
        override fun onTick(millisUntilFinished: Long) {}

        // Typing cancels the timer through stopInactivityTimer, so it only finishes after the
        // field was left blank; toggle(false) then shows the row again.
        override fun onFinish() {
            if (!textChanged) toggle(false)
        }
    }

    /**
     * Receives click ids and keyboard media events; while it is null, clicks still toggle the row
     * here but are not passed on.
     */
    internal var mView: ChatInputContract.View? = null

    /**
     * All three constructors go through initialize, passing attrs where given so that XML can turn
     * off the control button.
     */
    constructor(context: Context) : super(context) {
        initialize(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize(attrs)
    }

    /**
     * Runs only when this view is registered as an observer on a Lifecycle. It re-adds the
     * listeners that pause removed; with text left in the field it hides a shown row, otherwise it
     * resets to the empty state with the actions shown.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        addChatInputFieldListeners()

        if (inputText?.text?.isNotEmpty() ?: false) {
            // The watcher was detached while paused, so it is called by hand to bring the send
            // button color up to date with the current text.
            textWatcher.afterTextChanged(inputText?.editableText!!)

            if (isExpanded) {
                toggle(true)
            }
        } else {
            inputText?.text?.clear()
            textChanged = false
            toggle(false)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        // Cancelling here keeps onFinish from toggling the row while the screen is not resumed.
        countDownTimer.cancel()
        removeChatInputFieldListeners()
    }

    /**
     * Each call adds the watcher again, so every call must be matched by
     * removeChatInputFieldListeners to avoid duplicate callbacks.
     */
    private fun addChatInputFieldListeners() {
        inputText?.addTextChangedListener(textWatcher)

        inputText?.addKeyboardMediaListener(object : ValtatixMentionEditText.KeyboardMediaEventListener {
            override fun onKeyboardMediaEvent(event: KeyboardMediaEvent) {
                mView?.onKeyboardMediaEvent(event)
            }
        })
    }

    private fun removeChatInputFieldListeners() {
        inputText?.removeTextChangedListener(textWatcher)
        inputText?.removeKeyboardMediaListener()
    }


    override fun setContractView(view: ChatInputContract.View) {
        mView = view
    }

    /**
     * The id must belong to a view inside this layout.
     */
    override fun setViewVisibility(id: Int, visibility: Int) {
        findViewById<View>(id).visibility = visibility
    }

    /**
     * Only a ChatInputAction is changed; other view types are ignored. The visibility changes at
     * once only while the row is shown; otherwise the flag takes effect on the next toggle.
     * Example: with 3 actions, turning two of them off lowers nbrOfActions to 1, which switches
     * off show/hide and hides the control button.
     */
    override fun setActionViewActive(id: Int, active: Boolean) {
        val actionView = findViewById<View>(id)

        if (actionView is ChatInputAction) {
            actionView.setActive(active)

            if (isExpanded) {
                if (active) {
                    actionView.visibility = View.VISIBLE
                } else {
                    actionView.visibility = View.GONE
                    nbrOfActions--

                    if (nbrOfActions < 2) {
                        showHideActions = false
                        setControlButtonActive(false)
                    }
                }
            }
        }
    }

    /**
     * The order matters: the attribute is read before the layout is inflated, the views are looked
     * up after it, and the actions are counted last, so that a count below two can switch off
     * toggling and the control button.
     */
    fun initialize(attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs,
                    R.styleable.ChatInput, 0, 0)

            // Index 0 is the first attribute of the ChatInput styleable; when it is absent, the
            // value is true.
            showControlButton = a.getBoolean(0, true)

            a.recycle()
        }

        inflate(context, R.layout.module_chat_input, this)

        sendButton = findViewById(R.id.chat_send)

        sendButton?.setOnClickListener(clickListener)

        // The send button starts in the light grey idle color until text arrives.
        sendButton?.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_send_white_24dp, resources.getColor(R.color.app_light_grey)))

        inputText = findViewById(R.id.chat_input)

        // Gaining focus hides the actions, and losing focus shows them again.
        inputText?.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                toggle(hasFocus)
            }
        }

        inputText?.setOnClickListener(clickListener)

        controlButton = findViewById(R.id.chat_input_control)

        if (!showControlButton) {
            setControlButtonActive(false)
        }

        controlButton?.setOnClickListener(clickListener)

        controlButton?.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_valtatix_minimize_inputfield_24, resources.getColor(R.color.apptheme_base_color)))

        colorActionViews()

        nbrOfActions = assignClickListenerToActions()

        if (nbrOfActions < 2) {
            showHideActions = false
            setControlButtonActive(false)
        }
    }

    /**
     * This only ever hides the button: passing true just sets the flag, and the button becomes
     * visible on the next toggle that hides the actions.
     */
    override fun setControlButtonActive(visible: Boolean) {
        showControlButton = visible

        if (!showControlButton) {
            controlButton?.visibility = View.GONE
        }
    }

    /**
     * Requires initialize to have run, because sendButton is dereferenced with !!; active uses the
     * theme base color and inactive uses the ornament color.
     */
    override fun setSendButtonActive(active: Boolean) {
        if (active) {
            sendButton!!.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_send_white_24dp, resources.getColor(R.color.apptheme_base_color)))
        } else {
            sendButton!!.setImageDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_send_white_24dp, resources.getColor(R.color.app_ornament)))
        }
    }

    override fun getInputField(): ValtatixMentionEditText? {
        return inputText
    }

    /**
     * Drives the bar from typing: blank text returns it to the idle state, non-blank text hides
     * the actions and stops the timer, and afterTextChanged colors the send button by whether the
     * text is empty.
     */
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Whitespace-only input counts as blank and is cleared, so spaces alone are wiped; a
            // missing text also counts as blank.
            when (inputText?.text?.isBlank() ?: true) {
                true -> {
                    inputText?.text?.clear()
                    textChanged = false
                    toggle(false)
                }
                else -> {
                    textChanged = true
                    if (isExpanded) toggle(true)
                    stopInactivityTimer()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            // This checks emptiness rather than blankness, but whitespace-only input has already
            // been cleared in onTextChanged, so any text left here turns the button to the active
            // color.
            if (s.isNotEmpty()) {
                setSendButtonActive(true)
            } else {
                setSendButtonActive(false)
            }
        }
    }

    private val clickListener = object : OnClickListener {

        // Tapping the field hides a shown row. The control button flips the row, because
        // toggle(isExpanded) hides it when shown and shows it when hidden. Every click id,
        // including send and action taps, is then passed to mView.
        override fun onClick(v: View) {

            when (v.id) {
                R.id.chat_input -> if (isExpanded) toggle(true)
                R.id.chat_input_control -> toggle(isExpanded)
            }

            mView?.itemClicked(v.id)
        }
    }

    /**
     * expand=true hides the actions, sets isExpanded to false and, if the field is blank, starts
     * the inactivity timer; expand=false shows them and sets isExpanded to true.
     */
    internal fun toggle(expand: Boolean) {
        if (showHideActions) {

            if (expand) {
                isExpanded = false

                toggleItemsWithVisibility(View.GONE)

                // Null text counts as blank here; when there is typed text no timer starts, so the
                // row stays hidden.
                if (inputText?.text?.isBlank() != false) {
                    startInactivityTimer()
                }

            } else if (!expand) {
                isExpanded = true

                toggleItemsWithVisibility(View.VISIBLE)
            }
        }
    }

    private fun startInactivityTimer() {
        countDownTimer.start()
    }

    internal fun stopInactivityTimer() {
        countDownTimer.cancel()
    }

    /**
     * Tints each ChatInputAction directly under rootView light grey with MULTIPLY; actions nested
     * deeper are not reached.
     */
    private fun colorActionViews() {
        val rootView = findViewById<ViewGroup>(R.id.rootView)
        val childs = rootView.childCount
        for (i in 0..childs) {
            val child = rootView.getChildAt(i)

            if (child is ChatInputAction) {
                child.setColorFilter(resources.getColor(R.color.app_light_grey), PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    /**
     * Wires the shared click listener to each direct ChatInputAction child of rootView and returns
     * their count, which seeds nbrOfActions.
     */
    private fun assignClickListenerToActions(): Int {
        var nbr = 0

        val rootView = findViewById<ViewGroup>(R.id.rootView)
        val childs = rootView.childCount
        for (i in 0..childs) {
            val child = rootView.getChildAt(i)

            if (child is ChatInputAction) {
                child.setOnClickListener(clickListener)
                nbr++
            }
        }

        return nbr
    }

    /**
     * Inactive actions are set to GONE whatever visibility is asked for, so a turned-off action
     * stays hidden. The control button takes the opposite visibility of the actions (VISIBLE when
     * they go GONE, GONE when they appear) unless showControlButton is false.
     */
    private fun toggleItemsWithVisibility(visibility: Int) {
        val rootView = findViewById<ViewGroup>(R.id.rootView)
        val childs = rootView.childCount
        for (i in 0..childs) {
            val child = rootView.getChildAt(i)

            if (child is ChatInputAction) {
                val action = child as ChatInputAction

                if (action.isActive()) {
                    action.visibility = visibility
                } else {
                    action.visibility = View.GONE
                }
            }
        }

        if (showControlButton) {
            when (visibility) {
                View.GONE -> controlButton?.visibility = View.VISIBLE
                View.VISIBLE -> controlButton?.visibility = View.GONE
            }
        }
    }
}
