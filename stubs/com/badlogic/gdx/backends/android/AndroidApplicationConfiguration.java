/*
 * Stand-in for libGDX's Android backend configuration (gdx-backend-android is not served): the
 * fields the app sets. The stand-in host (AndroidFragmentApplication) runs without a device's
 * display, so it reads none of them.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public boolean useImmersiveMode = false;
    public int numSamples = 0;
}
