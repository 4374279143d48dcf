/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * and loads strings, drawables and colors from the ids it finds.
 */
package com.rensara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字查找应用包内的资源
 */
public class RUtils {

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type; getString, getDrawable
		// and getColor then throw Resources.NotFoundException, while the id getters simply return
		// 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getResources().getString(getStringId(context, name));
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static Drawable getDrawable(Context context, String name) {
		// The one-argument getDrawable and getColor resolve the resource without applying any
		// theme.
		return context.getResources().getDrawable(getDrawId(context, name));
	}

	public static int getDrawId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}
}
