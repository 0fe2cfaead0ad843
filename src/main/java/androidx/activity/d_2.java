/*
 * Runs one of 29 branches when executed: codes 0 to 27 have their own cases and every other code
 * takes the default, each casting the single stored target to the type that branch expects. Most
 * branches forward to one method on the target. The larger ones recreate an activity, falling back
 * from a reflective relaunch to plain recreate(), and dispatch pause and stop events to a
 * lifecycle registry. Others step each registered animation by one frame and post another
 * Choreographer callback, or load an emoji font and report success or failure to a callback. Type
 * and target are final and set together, so one instance always performs the same action on the
 * same object.
 */
package androidx.activity;

import a2.f0_2;
import a2.j0;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;

import androidx.lifecycle.k0_2;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.FunFoxStudios.animatedbutton.AnimatedButton;
import com.FunFoxStudios.animatedbutton.DelayedAnimatedButton;
import com.FunFoxStudios.animatedbutton.DelayedCheckButton;
import com.zalvatra.games.game.VideoPlayerAndroid;
import com.zalvatra.games.scene.MainScene;
import com.zalvatra.games.scene.TransitionScene;
import com.zalvatra.games.scene.TransitionScene$1;
import com.zalvatra.numbers.scene.CountScene;
import com.zalvatra.numbers.scene.CountScene$1;
import com.zalvatra.player.BaseSplashActivity;
import com.zalvatra.player.ui.view.VideoItemView;
import com.zalvatra.shapes.ShapesGame;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

/**
 * Runnable that performs one of several actions on {@code target}, chosen by {@code type}.
 */
public final class d_2 implements Runnable {
    /**
     * Selects the branch in run(); codes 0 to 27 have their own cases and every other value,
     * negatives included, falls to the default branch.
     */
    public final int type;
    /**
     * Each branch casts this to its own expected type, so a target that doesn't match the chosen
     * branch fails with ClassCastException when run() executes, not at construction.
     */
    public final Object target;

    public d_2(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                p_2 activity = (p_2) target;
                activity.invalidateMenu();
                break;
            case 1:
                o_2 holder = (o_2) target;

                // The stored runnable is cleared after it runs, so posting this action again does
                // nothing until holder.b is set anew.
                Runnable runnable = holder.b;
                if (runnable != null) {
                    runnable.run();
                    holder.b = null;
                }
                break;
            case 2:
                r_2.a((r_2) target);
                break;
            case 3:
                Activity targetActivity = (Activity) target;
                // Nothing at all is done for an activity that is already finishing.
                if (targetActivity.isFinishing()) {
                    break;
                }
                Handler handler = androidx.core.app.d_2.g;
                Method method = androidx.core.app.d_2.f;
                int sdkInt = Build.VERSION.SDK_INT;
                // From API level 28 the framework recreate() is used directly and all of the
                // reflection below is skipped.
                if (sdkInt >= 28) {
                    targetActivity.recreate();
                    break;
                }
                // On API 26 and 27 the reflective relaunch needs the Method held in f; without it
                // the activity is simply recreated.
                if ((sdkInt == 26 || sdkInt == 27) && method == null) {
                    targetActivity.recreate();
                    break;
                }
                if (androidx.core.app.d_2.e == null && androidx.core.app.d_2.d == null) {
                    targetActivity.recreate();
                    break;
                }
                try {
                    // Both reflected values must be non-null; if either is null, control leaves
                    // the try and reaches the plain recreate() after the catch.
                    Object invokeArg = androidx.core.app.d_2.c.get(targetActivity);
                    if (invokeArg != null) {
                        Object invokeTarget = androidx.core.app.d_2.b.get(targetActivity);
                        if (invokeTarget != null) {
                            Application application = targetActivity.getApplication();
                            androidx.core.app.c_2 lifecycleCallbacks = new androidx.core.app.c_2(targetActivity);
                            // The callbacks are registered before the relaunch, and the second
                            // task, built with the application and the same callbacks, is posted
                            // in finally so it is queued even when the invocation throws.
                            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                            handler.post(new s5.x_2(1, lifecycleCallbacks, invokeArg));
                            boolean legacyRelaunch = sdkInt == 26 || sdkInt == 27;
                            try {
                                if (legacyRelaunch) {
                                    // The reflected method gets the object read from c first, then
                                    // fixed null, zero and false values; API levels other than 26
                                    // and 27 that reach here call recreate() instead.
                                    method.invoke(invokeTarget, invokeArg, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                } else {
                                    targetActivity.recreate();
                                }
                            } finally {
                                handler.post(new s5.x_2(2, application, lifecycleCallbacks));
                            }
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                    // falls back to a plain recreate below
                }
                targetActivity.recreate();
                break;
            case 4:
                k0_2 owner = (k0_2) target;
                androidx.lifecycle.y_2 registry = owner.h;
                int resumedCount = owner.b;
                // ON_PAUSE is dispatched only when owner.b is zero, and that branch sets c, which
                // the stop check requires, so within one run ON_PAUSE always precedes ON_STOP.
                if (resumedCount == 0) {
                    owner.c = true;
                    registry.e(androidx.lifecycle.n_2.ON_PAUSE);
                }
                // ON_STOP also needs owner.a to be zero; afterwards d records that stop was
                // dispatched.
                if (owner.a == 0 && owner.c) {
                    registry.e(androidx.lifecycle.n_2.ON_STOP);
                    owner.d = true;
                }
                break;
            case 5:
                DefaultAnalyticsCollector defaultAnalyticsCollector = (DefaultAnalyticsCollector) target;
                DefaultAnalyticsCollector.R(defaultAnalyticsCollector);
                break;
            case 6:
                AdsMediaSource adsMediaSource = (AdsMediaSource) target;
                AdsMediaSource.d(adsMediaSource);
                break;
            case 7: {
                // Advances every running animation by one frame.
                b1.c_2 frameHandler = (b1.c_2) ((b1.c_2) target).c.b;
                // frameTime is stamped on every animation stepped in this pass, while currentTime,
                // read separately, is only compared against pending start times.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList callbacks = frameHandler.b;
                long currentTime = SystemClock.uptimeMillis();
                // The size is re-read each pass, and finished animations are replaced with null
                // rather than removed, so indices stay valid during iteration.
                for (int index = 0; index < callbacks.size(); index++) {
                    b1.h_2 animation = (b1.h_2) callbacks.get(index);
                    if (animation != null) {
                        t.k_2 delayedStarts = frameHandler.a;
                        // An entry in the delayed-start map holds the animation back while its
                        // start time is not before currentTime; once passed, the entry is removed
                        // so later frames skip the check.
                        Long startTime = (Long) delayedStarts.get(animation);
                        if (startTime != null) {
                            if (startTime >= currentTime) {
                                continue;
                            }
                            delayedStarts.remove(animation);
                        }
                        long lastFrameTime = animation.i;
                        // A last-frame time of zero marks a first frame: it only records the time
                        // and reports the current value, so stepping starts with a real delta on
                        // the next frame.
                        if (lastFrameTime == 0L) {
                            animation.i = frameTime;
                            animation.c(animation.b);
                        } else {
                            animation.i = frameTime;
                            float durationScale = b1.h_2.b().g;
                            // Elapsed time is divided by the duration scale, e.g. frames 16 ms
                            // apart with scale 2 give a delta of 8; a scale of 0 gives the largest
                            // int value as the delta.
                            long deltaTime = durationScale == 0.0F ? 2147483647L : (long) ((frameTime - lastFrameTime) / durationScale);
                            boolean finished;
                            // When o is set the animation ends this frame: a pending target (n not
                            // Float.MAX_VALUE) is applied first, then the position snaps to
                            // model.i with zero velocity.
                            if (animation.o) {
                                float pendingPosition = animation.n;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animation.m.i = pendingPosition;
                                    animation.n = Float.MAX_VALUE;
                                }
                                animation.b = (float) animation.m.i;
                                animation.a = 0.0F;
                                animation.o = false;
                                finished = true;
                            } else {
                                if (animation.n != Float.MAX_VALUE) {
                                    // the pending target applies from the middle of this frame
                                    b1.i model = animation.m;
                                    double startValue = animation.b;
                                    double startVelocity = animation.a;
                                    // A 16 ms delta becomes two 8 ms steps, the first toward the
                                    // old target and the second from that midpoint toward n;
                                    // integer division drops an odd millisecond, so 17 ms is also
                                    // stepped as 8 plus 8.
                                    long halfDelta = deltaTime / 2L;
                                    b1.f_2 halfState = model.c(startValue, startVelocity, halfDelta);
                                    b1.i targetModel = animation.m;
                                    targetModel.i = animation.n;
                                    animation.n = Float.MAX_VALUE;
                                    b1.f_2 fullState = targetModel.c(halfState.a, halfState.b, halfDelta);
                                    animation.b = fullState.a;
                                    animation.a = fullState.b;
                                } else {
                                    b1.f_2 state = animation.m.c(animation.b, animation.a, deltaTime);
                                    animation.b = state.a;
                                    animation.a = state.b;
                                }
                                // Position is clamped to at least h and at most g before the end
                                // test, so an animation held at a bound can still be judged
                                // finished.
                                float position = animation.b = Math.min(animation.b = Math.max(animation.b, animation.h), animation.g);
                                float velocity = animation.a;
                                b1.i model = animation.m;
                                // Finished only when speed is below model.e and distance to
                                // model.i is below model.d; then it snaps exactly to model.i with
                                // zero velocity.
                                if (!(Math.abs(velocity) < model.e) || !(Math.abs(position - (float) model.i) < model.d)) {
                                    finished = false;
                                } else {
                                    animation.b = (float) animation.m.i;
                                    animation.a = 0.0F;
                                    finished = true;
                                }
                            }
                            // The value reported to c() is clamped again, so even the snapped
                            // target stays between h and g.
                            animation.c(animation.b = Math.max(animation.b = Math.min(animation.b, animation.g), animation.h));
                            if (finished) {
                                ArrayList endListeners = animation.k;
                                // Finishing removes the animation from the delayed-start map and
                                // nulls its list slot, setting the handler flag so compaction
                                // happens after the loop; resetting i to zero makes a restart take
                                // the first-frame path.
                                animation.f = false;
                                b1.c_2 animationHandler = b1.h_2.b();
                                animationHandler.a.remove(animation);
                                ArrayList handlerCallbacks = animationHandler.b;
                                int callbackIndex = handlerCallbacks.indexOf(animation);
                                if (callbackIndex >= 0) {
                                    handlerCallbacks.set(callbackIndex, null);
                                    animationHandler.f = true;
                                }
                                animation.i = 0L;
                                animation.c = false;
                                for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                                    if (endListeners.get(listenerIndex) != null) {
                                        a2.v_2 listener = (a2.v_2) endListeners.get(listenerIndex);
                                        float endValue = animation.b;
                                        a2.w_2 controller = listener.a;
                                        a2.y_2 endEvent = a2.y_2.c;
                                        f0_2 transition = controller.g;
                                        // Below 1.0 the transition is repositioned by I(-1,
                                        // controller.a) then I(duration, -1), controller.a becomes
                                        // the duration, the optional f action runs, w is cleared
                                        // and the detached linked child is notified; at 1.0 or
                                        // more the transition itself gets the end event.
                                        if (endValue < 1.0F) {
                                            long duration = transition.z;
                                            a2.z_2 child = transition.S(0);
                                            a2.z_2 linked = child.u_3;
                                            child.u_3 = null;
                                            transition.I(-1L, controller.a);
                                            transition.I(duration, -1L);
                                            controller.a = duration;
                                            androidx.fragment.app.d_2 resetAction = controller.f;
                                            if (resetAction != null) {
                                                resetAction.run();
                                            }
                                            transition.w.clear();
                                            if (linked != null) {
                                                linked.B(linked, endEvent, true);
                                            }
                                        } else {
                                            transition.B(transition, endEvent, false);
                                        }
                                    }
                                }
                                // Null listener slots are removed back to front so each removal
                                // doesn't shift indices still to be checked.
                                for (int listenerIndex = endListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                                    if (endListeners.get(listenerIndex) == null) {
                                        endListeners.remove(listenerIndex);
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction runs only when some slot was nulled, walking from the end so
                // remaining indices stay valid.
                if (frameHandler.f) {
                    for (int index = callbacks.size() - 1; index >= 0; index--) {
                        if (callbacks.get(index) == null) {
                            callbacks.remove(index);
                        }
                    }
                    // With no callbacks left, on API 33 and above the duration-scale listener is
                    // unregistered and its holder cleared.
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        a0.i scaleHolder = frameHandler.h;
                        ValueAnimator.unregisterDurationScaleChangeListener((b1.a_2) scaleHolder.b);
                        scaleHolder.b = null;
                    }
                    frameHandler.f = false;
                }
                // Only a non-empty list posts another frame callback, so this run schedules
                // nothing once every animation has finished.
                if (callbacks.size() > 0) {
                    a0.i frameProvider = frameHandler.e;
                    d_2 frameRunnable = frameHandler.d;
                    ((Choreographer) frameProvider.b).postFrameCallback(new b1.b_2(frameRunnable));
                }
                break;
            }
            case 8: {
                j0 player = (j0) target;
                d4.c_2 executor = (d4.c_2) player.d;
                androidx.media3.common.y_2 task = new androidx.media3.common.y_2(player, 11);
                ((c4.h_2) executor).o(task);
                break;
            }
            case 9:
                b5.d_2 tracker = (b5.d_2) target;
                // Flag c is cleared first; if the drag helper's f() returns true, tracker.a(b) is
                // called again with the same value, otherwise r(b) runs only when behavior.h is 2.
                tracker.c = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.e;
                u0.d_2 dragHelper = behavior.i;
                if (dragHelper != null && dragHelper.f()) {
                    tracker.a(tracker.b);
                    break;
                }
                if (behavior.h == 2) {
                    behavior.r(tracker.b);
                    break;
                }
                break;
            case 10: {
                c1.s_2 loader = (c1.s_2) target;
                // Nothing is loaded when no callback is set in j; every read of j is made under
                // the lock held in d.
                synchronized (loader.d) {
                    if (loader.j == null) {
                        break;
                    }
                }
                try {
                    l0.h_2 fontInfo = loader.d();
                    int resultCode = fontInfo.e;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any non-zero result code, 2 included, is thrown here and reported through
                    // the catch block to callback.m.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    j0 metadataRepo;
                    try {
                        Method traceMethod = k0.k_2.b;
                        // The finally blocks call Trace.endSection even when typeface creation or
                        // metadata parsing throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        l0.h_2[] fontInfos = new l0.h_2[]{fontInfo};
                        android.support.v4.media.session.a_2 typefaceImpl = g0.f_2.a;
                        android.support.v4.media.session.a_2.c("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = g0.f_2.a.k(context, fontInfos, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = com.bumptech.glide.c_2.r(loader.a, fontInfo.a);
                        // Both the mapped font file and the typeface are required; a null from
                        // either becomes an exception reported through callback.m.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new j0(typeface, android.support.v4.media.session.a_2.B(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // Success is delivered under the same lock, and loader.a() runs after both the
                    // success and the failure path.
                    synchronized (loader.d) {
                        n7.m_2 callback = loader.j;
                        if (callback != null) {
                            callback.p(metadataRepo);
                        }
                    }
                    loader.a();
                } catch (Throwable error) {
                    synchronized (loader.d) {
                        n7.m_2 callback = loader.j;
                        if (callback != null) {
                            callback.m(error);
                        }
                    }
                    loader.a();
                }
                break;
            }
            // Cases 11 to 19 each pass the cast target to one static method and do nothing else.
            case 11:
                MainScene mainScene = (MainScene) target;
                MainScene.runOpenLetters(mainScene);
                break;
            case 12:
                TransitionScene gamesTransitionScene = (TransitionScene) target;
                TransitionScene$1.disposeScene(gamesTransitionScene);
                break;
            case 13:
                CountScene countScene = (CountScene) target;
                CountScene$1.finishVideoScene(countScene);
                break;
            case 14:
                com.zalvatra.numbers.scene.MainScene numbersMainScene = (com.zalvatra.numbers.scene.MainScene) target;
                com.zalvatra.numbers.scene.MainScene.runOpenLetters(numbersMainScene);
                break;
            case 15:
                com.zalvatra.numbers.scene.TransitionScene numbersTransitionScene = (com.zalvatra.numbers.scene.TransitionScene) target;
                com.zalvatra.numbers.scene.TransitionScene.scheduleDispose(numbersTransitionScene);
                break;
            case 16:
                BaseSplashActivity baseSplashActivity = (BaseSplashActivity) target;
                BaseSplashActivity.handleSplashTimeout(baseSplashActivity);
                break;
            case 17:
                VideoItemView videoItemView = (VideoItemView) target;
                VideoItemView.runClickRunnable(videoItemView);
                break;
            case 18:
                ShapesGame shapesGame = (ShapesGame) target;
                ShapesGame.changeScreenToMenuOnGlThread(shapesGame);
                break;
            case 19:
                FirebaseInstallations firebaseInstallations = (FirebaseInstallations) target;
                FirebaseInstallations.d(firebaseInstallations);
                break;
            case 20:
                ((d5.d_2) target).s(true);
                break;
            case 21:
                d5.j_2 popupDelegate = (d5.j_2) target;
                // The popup's current showing state is passed to s() and then stored in m, so m
                // holds the state seen at this run.
                boolean popupShowing = popupDelegate.h.isPopupShowing();
                popupDelegate.s(popupShowing);
                popupDelegate.m = popupShowing;
                break;
            case 22:
                ((TextInputLayout) target).f.requestLayout();
                break;
            case 23:
                AnimatedButton animatedButton = (AnimatedButton) target;
                int buttonState = AnimatedButton.sharedState;
                animatedButton.onClick(animatedButton);
                animatedButton.afterClick();
                break;
            case 24:
                AnimatedButton delayedAnimatedButton = (DelayedAnimatedButton) target;
                int delayState = DelayedAnimatedButton.delayState;
                delayedAnimatedButton.onClick(delayedAnimatedButton);
                break;
            case 25:
                DelayedCheckButton delayedCheckButton = (DelayedCheckButton) target;
                // delayPassed is set before onClick, so the click handler already sees the delay
                // as passed.
                delayedCheckButton.delayPassed = true;
                delayedCheckButton.onClick(delayedCheckButton);
                break;
            case 26:
                MaterialButton materialButton = (MaterialButton) target;
                MaterialButton.a(materialButton);
                break;
            case 27:
                ((CarouselLayoutManager) target).requestLayout();
                break;
            default:
                // Any type outside 0 to 27 lands here, so a target that isn't a VideoPlayerAndroid
                // fails with ClassCastException.
                VideoPlayerAndroid videoPlayerAndroid = (VideoPlayerAndroid) target;
                VideoPlayerAndroid.runPostedAction(videoPlayerAndroid);
                break;
        }
    }
}
