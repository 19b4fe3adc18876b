package com.cmcm.freevpn.ui.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Resource wrapping a loaded app icon
 */
final class AppIconFetcher extends com.a.a.c.d.c.a_2<Drawable> {
	final AppIconLoader loader;

	AppIconFetcher(AppIconLoader loader, Drawable data) {
		// Wraps a drawable that is already loaded; nothing is fetched here.
		super(data);
		this.loader = loader;
	}

	@Override
	public final Class<Drawable> a() {
		return Drawable.class;
	}

	@Override
	public final void d() {
		//do nothing, just override
	}

	@Override
	public final int c() {
		// A BitmapDrawable is sized from its bitmap; any other drawable counts as 1.
		return a instanceof BitmapDrawable ? com.a.a.i.i.a(((BitmapDrawable) a).getBitmap()) : 1;
	}
}
