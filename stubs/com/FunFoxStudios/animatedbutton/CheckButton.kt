/*
 * Stand-in for the FunFox animated button library (outside code that no registry serves): an
 * animated button with two states, showing checked_resource or unchecked_resource
 * (R.styleable.CheckButton); a click toggles it, and each change goes to its listener.
 */
package com.FunFoxStudios.animatedbutton

import android.content.Context
import android.util.AttributeSet
import com.zalvatra.common.R

open class CheckButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AnimatedButton(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(isChecked: Boolean)
    }

    private val checkedResource: Int
    private val uncheckedResource: Int
    protected var listener: OnCheckedChangeListener? = null

    var isChecked = false
        set(value) {
            val changed = field != value
            field = value
            setImageResource(if (value) checkedResource else uncheckedResource)
            if (changed) listener?.onCheckedChanged(value)
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CheckButton)
        checkedResource = a.getResourceId(R.styleable.CheckButton_checked_resource, 0)
        uncheckedResource = a.getResourceId(R.styleable.CheckButton_unchecked_resource, 0)
        a.recycle()
        setImageResource(uncheckedResource)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        isChecked = !isChecked
        return super.performClick()
    }
}
