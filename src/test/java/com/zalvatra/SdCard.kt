package com.zalvatra

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.io.File

/** A device with an SD card while [inserted]: a second external files folder (Robolectric's context has only the first). */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class SdCard : ShadowContextImpl() {
    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File> =
        getExternalFilesDir(type)!!.let { if (inserted) arrayOf(it, File("$it-sd")) else arrayOf(it) }

    companion object {
        var inserted = true
    }
}
