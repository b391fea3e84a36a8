/*
 * The class keeps its own back stack of activity controllers and at most one location service
 * controller, and drives them the way the system would. Every action that can start or finish
 * something ends in follow(), which waits for the app's threads and drains the main looper. It
 * then launches each recorded activity intent (each launch calls follow() again), starts the
 * service, and pops finishing activities. root(), find() and dialog() read the view tree: the
 * showing dialog when its activity is alive, else the top activity's window. App statics are reset
 * before every start, so each start begins like a new process.
 */
package com.callanix.hunterelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.HunterServer;

/**
 * Plays the phone's part around the app under Robolectric: install-time grants, an enabled GPS,
 * starting the activities and the service that the app asks for, and returning to the activity
 * below one that finishes. The app itself starts at wd_start, as the launcher starts it.
 */
public class Phone {
	/**
	 * TabHostTest expects the home screen to show this as the text "Season opens soon. Rules",
	 * with one URLSpan holding the link's URL.
	 */
	static final String HOME_MESSAGE = "Season opens soon. <a href=\"https://hunterapp.example/rules\">Rules</a>";

	HunterServer server;
	/**
	 * Back stack, bottom first; its last entry is top(). follow() pushes started activities and
	 * pops finishing ones, and start() destroys them all.
	 */
	ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Built once by follow() from the first start-service intent; later start intents only deliver
	 * another startCommand to it. start() tears it down and sets it back to null.
	 */
	ServiceController<wd_locationService> service;

	/** A phone whose app reaches a fresh web service stand-in. */
	static Phone online() throws Exception {
		Phone phone = new Phone();
		phone.server = new HunterServer(0, HOME_MESSAGE);
		System.setProperty("hunter.server", "http://127.0.0.1:" + phone.server.port() + "/");
		return phone;
	}

	/** A phone whose app cannot reach its web service: a closed loopback port. */
	static Phone offline() throws Exception {
		System.setProperty("hunter.server", "http://127.0.0.1:9/");
		return new Phone();
	}

	Phone() throws Exception {
		// Clears statics left by an earlier test in the same class loader before any activity
		// exists; start() clears them again.
		resetAppStatics();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.SEND_SMS",
				"android.permission.RECEIVE_SMS", "android.permission.READ_PHONE_STATE");
		// GPS stays enabled so that the Location objects fix() simulates reach listeners
		// registered for the GPS provider.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	void stop() {
		// Offline phones have no server.
		if (server != null) {
			server.stop();
		}
	}

	/** The launcher's start of a closed app: wd_start, then whatever it opens. */
	Phone start() throws Exception {
		// Each activity that is still alive goes down the lifecycle in order: pause, stop,
		// destroy. Controllers already destroyed are skipped.
		for (ActivityController<? extends Activity> controller : stack) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		stack.clear();
		if (service != null) {
			// On a phone the old process takes its location listener along.
			locationManager().removeUpdates(service.get());
			service.destroy();
			service = null;
		}
		// The reset comes only after the teardown above, so values the destroyed instances leave
		// behind are cleared as well.
		resetAppStatics();
		// launch() pushes wd_start and its follow() runs everything wd_start opens, so start()
		// returns with the whole launch chain on the stack.
		launch(new Intent(RuntimeEnvironment.getApplication(), wd_start.class));
		return this;
	}

	/** From the start through the EULA and login's Register button to a registration. */
	Phone register(String username, String password) throws Exception {
		start();
		// The EULA dialog shows only until it has been accepted (see StartTest), so Accept is
		// clicked only when a dialog is up.
		if (dialog() != null) {
			click("Accept");
		}
		// This first Register is login's button that opens registration; the second, below,
		// submits the registration form.
		click("Register");
		type(R.id.username, username).type(R.id.password, password).type(R.id.verifyPassword, password);
		return click("Register");
	}

	/** From the start through the EULA to a login. */
	Phone login(String username, String password) throws Exception {
		start();
		if (dialog() != null) {
			click("Accept");
		}
		type(R.id.username, username).type(R.id.password, password);
		return click("Login");
	}

	/** Starts the activities and the service that the app asked for, top-most last. */
	void follow() {
		// Background threads finish first so that whatever they post to the main looper is queued
		// before the looper is drained.
		waitForAppThreads();
		ShadowLooper.idleMainLooper();
		Intent next;
		// Because launch() calls follow() itself, activities started by the new one are launched
		// before this loop takes the next intent. The current top is paused first.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			launch(next);
		}
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// One instance per service class is kept; every start intent calls startCommand with
			// flags 0 and start id 1.
			if (service == null) {
				service = Robolectric.buildService(wd_locationService.class, next).create();
			}
			service.startCommand(0, 1);
		}
		// Finishing activities are popped only while another remains beneath, and each revealed
		// one is resumed. The bottom activity stays even when finishing, so top() never runs on an
		// empty stack; after Decline, wd_start is still top with isFinishing() true.
		while (stack.size() > 1 && top().isFinishing()) {
			stack.remove(stack.size() - 1).destroy();
			stack.get(stack.size() - 1).resume();
		}
		// A second drain handles messages posted by the resumes and the service start.
		ShadowLooper.idleMainLooper();
	}

	/** The app's own background threads (new Thread(…), so named "Thread-N") run to their end. */
	static void waitForAppThreads() {
		// Joins every thread whose name starts with "Thread-", not just the app's, waiting at most
		// 10 s for each. Threads that start after this snapshot are not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
				try {
					thread.join(10000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	private void launch(Intent intent) {
		try {
			// The intent must name its component explicitly; getComponent() gives null for an
			// implicit intent.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, postCreate, resume and visible.
			stack.add(Robolectric.buildActivity(c, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		follow();
	}

	/** The top activity the phone shows. */
	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The screen the user sees: the top activity or, in the tab host, the selected tab's activity. */
	Activity screen() {
		Activity top = top();
		if (top instanceof ActivityGroup) {
			return ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
		}
		return top;
	}

	/** The dialog on screen, or null. */
	static Dialog dialog() {
		// Only the latest dialog is considered, so an earlier dialog still showing beneath it is
		// never returned.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context owner = dialog.getContext();
		// Unwraps context wrappers such as theme wrappers until it reaches the activity that owns
		// the dialog.
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// A dialog whose activity is finishing or destroyed counts as gone, so root() and click()
		// fall back to the top activity's window.
		return ((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed() ? null : dialog;
	}

	/** The message of the dialog on screen, or null. */
	static String dialogMessage() {
		Dialog dialog = dialog();
		if (dialog == null) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		// A dialog without the standard message view, such as one with a custom layout, gives
		// null.
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Clicks the shown view with this text (or the first of this class): in the dialog on screen,
	 * else on the top activity. In a list, a row's text clicks the row.
	 */
	Phone click(Object text) {
		View view = find(root(), text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on screen:\n" + Start.dump(root(), ""));
		}
		// Walks up from the found view. If some ancestor sits directly in an AdapterView and the
		// found view itself is not clickable, the row gets performItemClick, so the list's item
		// listener runs. A clickable view inside a row, such as a button, gets a plain
		// performClick.
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView && !view.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				follow();
				return this;
			}
		}
		view.performClick();
		follow();
		return this;
	}

	/** The back key, which closes the dialog on screen. */
	Phone back() {
		// Throws NullPointerException when no dialog is showing.
		dialog().onBackPressed();
		follow();
		return this;
	}

	/** Types into a field of the screen by its id. */
	Phone type(int id, String text) {
		((EditText) screen().findViewById(id)).setText(text);
		return this;
	}

	/** Types into the dialog's text field. */
	Phone input(String text) {
		((EditText) find(root(), EditText.class)).setText(text);
		return this;
	}

	/** A GPS fix a minute after the last one, as the location service's update interval allows. */
	Phone fix(double lat, double lng) {
		// Advancing the looper clock by 61 s puts each fix more than a minute after the previous
		// one. The Location then takes both its wall time and its elapsed-realtime stamp from the
		// advanced clocks.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		follow();
		return this;
	}

	/** Taps the map at a pixel. */
	Phone tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same pixel, 50 ms apart. wd_mapView.mapView must already exist,
		// so the map screen has to have been created.
		wd_mapView.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wd_mapView.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		follow();
		return this;
	}

	/** Taps just above the point, on the marker drawn over it. */
	Phone tap(GeoPoint point) {
		Point at = wd_mapView.mapView.getProjection().toPixels(point, null);
		// Markers are bounded from -h to 0 above their point (ItemizedOverlay), so 5 px up lands
		// inside any marker taller than 5 px. For example, a point at (100, 200) taps (100, 195).
		return tap(at.x, at.y - 5);
	}

	View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	static View find(View view, Object textOrClass) {
		// A hidden view excludes its whole subtree from the search.
		if (!view.isShown()) {
			return null;
		}
		// A Class matches its first instance. A string matches a TextView, buttons included, whose
		// whole text equals it exactly. The search is depth first with children in index order, so
		// the first match in layout order wins.
		if (textOrClass instanceof Class ? ((Class<?>) textOrClass).isInstance(view)
				: view instanceof TextView && ((TextView) view).getText().toString().equals(textOrClass)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), textOrClass);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Robolectric keeps one class loader for many tests, so the app's static fields outlive a test;
	 * a phone starts the app afresh, as a new process would.
	 */
	static void resetAppStatics() throws Exception {
		// Only these classes are reset; statics of every other class carry over between tests.
		for (Class<?> c : new Class<?>[] { wd_mapView.class, ScrollableTabHost.class, wd_emergency.class,
				wd_friends.class, wd_locationService.class }) {
			for (Field field : c.getDeclaredFields()) {
				// Final statics are skipped and keep their values.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					Object zero = null;
					if (type == boolean.class) {
						zero = false;
					} else if (type.isPrimitive()) {
						// The box must match the field's type for field.set to accept it: false
						// for boolean, 0 for int, 0.0 for double, and 0f otherwise.
						zero = type == int.class ? (Object) 0 : type == double.class ? (Object) 0.0 : (Object) 0f;
					}
					field.set(null, zero);
				}
			}
			// Robolectric instruments the app's package (robolectric.properties) and keeps each
			// static initializer under this name.
			for (Method init : c.getDeclaredMethods()) {
				if (init.getName().equals("__staticInitializer__")) {
					init.setAccessible(true);
					// Runs after every field has been zeroed, so the initializer restores the
					// declared starting values over the defaults.
					init.invoke(null);
				}
			}
		}
	}
}
