/*
 * Puts a waiting indicator in a separate overlay window and takes it down again. showWaiting first
 * removes any indicator it built earlier, then adds either the caller's view or, when that view is
 * null, a new ProgressBar drawn with drawable id. Only that built bar is kept in the static
 * theView, so a caller-supplied view must be passed back to hideWaiting to be removed.
 */
package com.dalsalix.compont;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;

public class WaitingWindow {
    private static View theView = null;

    @SuppressWarnings("deprecation")
    public static void showWaiting(Context context, View view, int id) {

        if (theView != null)
            hideWaiting(context, theView);

        try {
            // Keeps the screen on and takes no touches or focus, so input still reaches the app
            // below.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (view == null) {
                ProgressBar view2 = new ProgressBar(context);

                view2.setIndeterminateDrawable(context.getResources().getDrawable(id));

                theView = view = view2;
            }

            mWindowManager.addView(view, lp);

        } catch (Throwable e) {
            // Any failure, such as a bad drawable id, is swallowed and leaves nothing shown.
            return;
        }

    }

    public static void hideWaiting(Context context, View view) {
        try {

            if (view == null) {
                view = theView;
            }
            if (view != null) {
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(view);

            }

            theView = null;
        } catch (Throwable e) {
            return;
        }
    }
}
