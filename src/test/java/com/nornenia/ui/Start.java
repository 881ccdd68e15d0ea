/*
 * Sets up the device for the tests and reads back what they check; run alone, its test shows
 * HomeActivity at a chosen position and prints the rows, or else the message shown instead. device
 * resets the Volley singleton, starts the local BusinessService once per JVM, routes HTTP through
 * it as a proxy and grants the location permission. It can also set a GPS fix and install the Play
 * services package; home then builds the activity. idleUntil waits for the asynchronous answer,
 * and text and row read it back as pipe-joined strings.
 */
package com.nornenia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.PackageInfo;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.volley.util.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BusinessService;

/** The start: HomeActivity, the launcher, on Robolectric's device, printing what it shows. The tests start through it. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static HttpServer service = null;

	/** The host's part, as in a new process: a GPS fix ("lat,lng" or none), Play services if asked, the service. */
	static void device(String position, boolean playServices) throws Exception {
		Field volley = VolleySingleton.class.getDeclaredField("instance");
		volley.setAccessible(true);
		// The private static instance is cleared by reflection so each test gets a new queue and
		// image cache, as a new process would.
		volley.set(null, null);
		if (service == null) {
			service = BusinessService.start();
		}
		// Routing all HTTP through the local server as a proxy lets requests to any host, the
		// service's included, reach BusinessService.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + service.getAddress().getPort());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		if (position != null) {
			moveTo(position);
		}
		if (playServices) {
			// A package under Play services' name is all the stub GooglePlayServicesUtil checks
			// for.
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(app.getPackageManager()).installPackage(gms);
		}
	}

	static ActivityController<HomeActivity> home(String position, boolean playServices) throws Exception {
		device(position, playServices);
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	static void moveTo(String position) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A position without a comma throws ArrayIndexOutOfBoundsException, and a non-number
		// throws NumberFormatException.
		fix.setLatitude(Double.parseDouble(position.split(",")[0]));
		fix.setLongitude(Double.parseDouble(position.split(",")[1]));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	/** Lets the main looper run until done holds, for ten seconds at most. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// idleFor advances only the looper's clock, so each round also sleeps 20 ms of real time
		// for Volley's threads. If done never holds, this just returns and leaves the caller's
		// assertion to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** No progress dialog shows. */
	static boolean answered() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Also true before any dialog has shown, since getLatestDialog then gives null.
		return !(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	/** The texts of those views under root whose row shows, each followed by "|". */
	static String text(View root, int... ids) {
		String text = "";
		for (int id : ids) {
			TextView view = root.findViewById(id);
			// Visibility is read from the TextView's parent, so a hidden container drops both the
			// text and its separator.
			text += ((View) view.getParent()).getVisibility() == View.VISIBLE ? view.getText() + "|" : "";
		}
		return text;
	}

	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.title, R.id.address, R.id.call, R.id.special_offer);
	}

	@Test
	public void start() throws Exception {
		// The position comes from the system property named position, for example 13,77.6, or else
		// AppTest's city.
		ListView list = home(System.getProperty("position", "12.9716,77.5946"), true).get().findViewById(R.id.list_view);
		idleUntil(Start::answered);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(row(list, i));
		}
		// An empty list means a toast or an alert was shown; a toast is reported if there is one.
		if (list.getCount() == 0) {
			System.out.println(ShadowToast.getLatestToast() != null ? "Toast: " + ShadowToast.getTextOfLatestToast()
					: "Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}
}
