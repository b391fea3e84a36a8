// Stand-in for the Google Maps v1 system library, which a phone supplies and which cannot run here.
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
