/*
 * Robolectric shadow of Toast whose makeText keeps ShadowToast's handling and then attaches the
 * view built by Android's hidden toast presenter, reached by reflection.
 */
package com.rensara.utils;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Gives text toasts the view Android builds for them below target 30, which Robolectric's
 * ShadowToast leaves out and UiUtil.showToast reads.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // getTextToastView is a static member of a non-public class, so it is called through the
        // reflector below.
        toast.setView(reflector(ToastPresenterReflector.class).getTextToastView(context, text));
        return toast;
    }

    @ForType(className = "android.widget.ToastPresenter")
    interface ToastPresenterReflector {
        @Static
        View getTextToastView(Context context, CharSequence text);
    }
}
