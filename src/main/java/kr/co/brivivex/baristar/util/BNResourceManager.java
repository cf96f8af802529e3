package kr.co.brivivex.baristar.util;

import android.content.Context;

/**
 * Finds the app's resource ids by name, so code can name a resource without its R class.
 * Returns 0 for a name that does not exist.
 */
public class BNResourceManager {
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	private static int find(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(String name) { return find(name, "layout"); }
	public static int getId(String name) { return find(name, "id"); }
	public static int getString(String name) { return find(name, "string"); }
	public static int getStyle(String name) { return find(name, "style"); }
	public static int getDrawable(String name) { return find(name, "drawable"); }
	public static int getRaw(String name) { return find(name, "raw"); }
	public static int getColor(String name) { return find(name, "color"); }
}
