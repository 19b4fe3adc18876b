/*
 * Upper-cases the text a view displays, leaving the stored text unchanged, using the locale
 * captured when the transformation is constructed; focus changes need no handling.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformation implements TransformationMethod {

    public AllCapsTransformation(Context context) {
        // The locale is captured once, so a later locale change is not reflected until a new
        // instance is created.
        locale = context.getResources().getConfiguration().locale;
    }

    private Locale locale;

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source != null ? source.toString().toUpperCase(locale) : source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) { }
}
