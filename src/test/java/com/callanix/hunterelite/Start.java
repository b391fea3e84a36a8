/*
 * Drives a Phone from the steps system property and prints, after the start and after each step,
 * the screen's class name and every shown non-empty text in the top window and in any dialog.
 * Without hunter.server it uses a closed loopback port, like Phone.offline(). Phone.click also
 * uses dump() to report what was on screen.
 */
package com.callanix.hunterelite;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (its name matches no Surefire pattern). Launches wd_start as the
 * launcher does and prints each screen and dialog. Run:
 * mvn -q test -Dtest=Start [-Dhunter.server=http://127.0.0.1:PORT/] [-Dsteps="Accept;username=bob;Login"]
 * A step clicks the shown text, types name=value into the field with that id (input=value: the
 * dialog's field), gives a GPS fix a minute after the last (fix=lat,lng) or taps the map at a
 * point (tap=lat,lng); back closes the dialog on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		if (System.getProperty("hunter.server") == null) {
			System.setProperty("hunter.server", "http://127.0.0.1:9/");
		}
		Phone phone = new Phone().start();
		show(phone, "start");
		// Empty steps are skipped, so leaving out -Dsteps only shows the start, and a trailing ';'
		// is harmless.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			int eq = step.indexOf('=');
			// "back" and "input=" are checked before the general name=value case; otherwise
			// "input" would be looked up as a view id.
			if (step.equals("back")) {
				phone.back();
			} else if (eq < 0) {
				phone.click(step);
			} else if (step.startsWith("input=")) {
				phone.input(step.substring(eq + 1));
			} else if (step.startsWith("fix=") || step.startsWith("tap=")) {
				String[] latLng = step.substring(eq + 1).split(",");
				double lat = Double.parseDouble(latLng[0]);
				double lng = Double.parseDouble(latLng[1]);
				if (step.startsWith("fix=")) {
					phone.fix(lat, lng);
				} else {
					phone.tap(MapTest.point(lat, lng));
				}
			} else {
				// getIdentifier gives 0 for an unknown name, and type() then fails on the missing
				// field.
				phone.type(phone.top().getResources().getIdentifier(step.substring(0, eq), "id",
						phone.top().getPackageName()), step.substring(eq + 1));
			}
			show(phone, step);
		}
	}

	static void show(Phone phone, String step) {
		System.out.println("=== after " + step + ": " + phone.screen().getClass().getSimpleName());
		// Prints the top activity's window; in the tab host, the selected tab's views sit inside
		// it.
		System.out.print(dump(phone.top().getWindow().getDecorView(), ""));
		Dialog dialog = Phone.dialog();
		if (dialog != null) {
			System.out.println("--- dialog");
			System.out.print(dump(dialog.getWindow().getDecorView(), ""));
		}
	}

	static String dump(View v, String indent) {
		if (!v.isShown()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(indent).append(v.getClass().getSimpleName()).append(" \"")
					.append(((TextView) v).getText().toString().replace("\n", "\\n")).append("\"\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Each AdapterView level indents its rows by "  - "; for example, a TextView in a
				// ListView row prints as "  - TextView "…"".
				sb.append(dump(((ViewGroup) v).getChildAt(i), indent + (v instanceof AdapterView ? "  - " : "")));
			}
		}
		return sb.toString();
	}
}
