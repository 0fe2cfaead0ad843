/*
 * Groups thin wrappers that forward straight to Android framework calls for icons, scroll factors,
 * menu item attributes, text auto-sizing, foreground services and broadcast receiver registration,
 * plus a file move through java.nio. The methods share no state and can be called in any order.
 * The only logic beyond forwarding is in registerReceiverCompat, which picks one of two
 * registerReceiver overloads from flag bits, and in moveFile, which turns an IOException into
 * false.
 */
package app.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.os.Handler
import android.view.MenuItem
import android.view.ViewConfiguration
import android.widget.TextView
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

@Suppress("UNUSED", "DEPRECATION")
object CompatUtils {
	fun createAdaptiveIcon(adaptiveIconBitmap: Bitmap): Icon = Icon.createWithAdaptiveBitmap(adaptiveIconBitmap)

	fun getHorizontalScrollFactor(configuration: ViewConfiguration): Float {
		return configuration.scaledHorizontalScrollFactor
	}

	fun getVerticalScrollFactor(configuration: ViewConfiguration): Float {
		return configuration.scaledVerticalScrollFactor
	}

	/**
	 * Replaces an existing target. An IOException from Files.move yields false instead of
	 * propagating, while unchecked exceptions such as SecurityException are not caught here.
	 */
	fun moveFile(source: File, target: File): Boolean {
		return try {
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
			true
		} catch (e: IOException) {
			false
		}
	}

	/**
	 * Chooses the registerReceiver overload from bits of flags. If bit value 4 is set and
	 * permission is null, the first branch runs; otherwise only bit value 1 is passed on. For
	 * example, flags 6 with a null permission takes the first branch, flags 5 with a permission
	 * passes 1, and flags 4 with a permission passes 0.
	 */
	fun registerReceiverCompat(
		context: Context,
		receiver: BroadcastReceiver?,
		filter: IntentFilter?,
		permission: String?,
		scheduler: Handler?,
		flags: Int
	): Intent? {
		// Flag 4 without a permission: guard the receiver with the permission from obtainAndCheckReceiverPermission.
		return if ((flags and 4) != 0 && permission == null) {
			// This four-argument overload takes no flags, so every bit of flags is dropped on this
			// path.
			context.registerReceiver(
				receiver,
				filter,
				ReceiverPermissionHelper.obtainAndCheckReceiverPermission(context),
				scheduler
			)
		} else {
			context.registerReceiver(receiver, filter, permission, scheduler, flags and 1)
		}
	}

	/**
	 * Unlike registerReceiverCompat, this forwards flags untouched and never substitutes a
	 * permission.
	 */
	fun registerReceiverWithFlags(
		context: Context,
		receiver: BroadcastReceiver?,
		filter: IntentFilter?,
		permission: String?,
		scheduler: Handler?,
		flags: Int
	): Intent? = context.registerReceiver(receiver, filter, permission, scheduler, flags)

	fun setMenuAlphabeticShortcut(menuItem: MenuItem, alphaShortcut: Char, alphaModifiers: Int) {
		menuItem.setAlphabeticShortcut(alphaShortcut, alphaModifiers)
	}

	fun enableAutoSizeText(textView: TextView) : Unit {
		textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
	}

	fun setMenuContentDescription(menuItem: MenuItem, contentDescription: CharSequence?) {
		menuItem.contentDescription = contentDescription
	}

	fun setMenuIconTintList(menuItem: MenuItem, iconTintList: ColorStateList?) {
		menuItem.iconTintList = iconTintList
	}

	fun setMenuIconTintMode(menuItem: MenuItem, iconTintMode: PorterDuff.Mode?) {
		menuItem.iconTintMode = iconTintMode
	}

	fun setMenuNumericShortcut(menuItem: MenuItem, numericShortcut: Char, numericModifiers: Int) {
		menuItem.setNumericShortcut(numericShortcut, numericModifiers)
	}

	fun setMenuTooltipText(menuItem: MenuItem, tooltipText: CharSequence?) {
		menuItem.tooltipText = tooltipText
	}

	fun startForegroundServiceCompat(context: Context, service: Intent) {
		context.startForegroundService(service)
	}
}
