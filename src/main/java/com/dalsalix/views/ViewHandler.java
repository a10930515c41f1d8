/*
 * Declares one callback that receives a child view and a canvas.
 */
package com.dalsalix.views;

import android.graphics.Canvas;
import android.view.View;

public interface ViewHandler {
	void drawView(View child, Canvas canvas);
}
