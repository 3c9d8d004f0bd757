/*
 * Returns the default display's height in pixels, read through the context's window manager
 * service.
 */
package com.dorrobex.photoBrowser_toutiao;

import android.content.Context;
import android.view.WindowManager;

public class ViewUtils {
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
}
