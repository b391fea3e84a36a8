/*
 * Callback interface for a single tap, receiving the MotionEvent and returning a boolean.
 */
package com.callanix.hunterelite;

import android.view.MotionEvent;

public interface OnSingleTapListener {

	public abstract boolean onSingleTap(MotionEvent e);

}
