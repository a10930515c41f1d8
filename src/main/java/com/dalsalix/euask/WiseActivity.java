/*
 * Hides the soft keyboard whenever a subclass screen pauses. When nothing has focus, a new
 * unattached View is used to supply the window token.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WiseActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager manager = ((InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (manager.isActive()) {
        	View v = getCurrentFocus();
        	if (v == null) {
        		v = new View(this);
        	}
        	manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
}
