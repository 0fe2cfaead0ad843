/*
 * Stand-in for the FunFox animated button library (outside code that no registry serves): the
 * animated button the colour-check dialogs use for their two colour buttons.
 */
package com.FunFoxStudios.animatedbutton

import android.content.Context
import android.util.AttributeSet

class DelayedAnimatedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AnimatedButton(context, attrs)
