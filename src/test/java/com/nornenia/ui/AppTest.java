/*
 * Runs HomeActivity and DetailActivity under Robolectric against the local BusinessService. Each
 * test first sets up the device through Start's helpers, then idles the main looper until the
 * asynchronous answer, image or dialog change has landed. The stub map puts markers as tagged
 * icons into a plain frame, which map and pin read back, and rows are compared as the pipe-joined
 * strings Start.text builds.
 */
package com.nornenia.ui;

import static com.nornenia.ui.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.*;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.*;
import com.google.android.gms.maps.model.*;
import com.google.gson.Gson;
import com.volley.bean.*;
import com.volley.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.ServerSocket;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private static final String CITY = "12.9716,77.5946";

	/** The map's area, which support-v4 wraps in a frame of its own. */
	private static ViewGroup map(FragmentActivity activity) {
		// Its only child is the FrameLayout the stub map fills with marker icons and info windows.
		return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
	}

	private static LatLng pin(FragmentActivity activity) {
		// Reads the Marker that the stub map tags each icon with, taking it from the first view in
		// the area; this fails if that view is not a marker icon.
		return ((Marker) map(activity).getChildAt(0).getTag()).getPosition();
	}

	private static DetailActivity detail(Intent intent) {
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	@Test
	public void startPinsThePositionAndListsBusinessesWithinFiveMiles() throws Exception {
		HomeActivity home = home(CITY, true).get();
		assertEquals(77.5946, pin(home).longitude, 0);
		// Robolectric's drawable shadow records the resource a drawable came from, so the second
		// view's background is checked by its resource id.
		assertEquals(R.drawable.you_are_here, shadowOf(map(home).getChildAt(1).getBackground()).getCreatedFromResId());
		// Rows appear only after the service answers and the progress dialog closes.
		idleUntil(Start::answered);
		ListView list = home.findViewById(R.id.list_view);
		assertEquals(3, list.getCount());
		assertEquals("Cafe Kavya|Church St|080 4110 2233|2 for 1 coffee|", row(list, 0));
		assertEquals("Leaf Books|Sankey Rd|080 4220 7788|", row(list, 1));
		assertTrue(ShadowLog.getLogsForTag("Url").get(0).msg.endsWith("?latitude=12.9716&longitude=77.5946&miles=5"));
		// Images load through the ImageLoader off the main thread, so the looper runs until the
		// first row holds a bitmap.
		idleUntil(() -> list.getChildAt(0).getBackground() instanceof BitmapDrawable);
		assertTrue(list.getChildAt(0).getBackground() instanceof BitmapDrawable);
		// Reusing the first row's view must clear its bitmap when the new business has no image,
		// so recycled rows never show another business's image.
		list.getAdapter().getView(2, list.getChildAt(0), list); // Metro Pharmacy's image is missing
		assertNull(list.getChildAt(0).getBackground());
		Robolectric.buildActivity(HomeActivity.class).create().destroy(); // while its search is pending
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyAnswerWidensToFiftyMilesThenAlerts() throws Exception {
		ListView list = home("13.3,77.9", true).get().findViewById(R.id.list_view);
		idleUntil(Start::answered);
		assertEquals("Hill Resort|Nandi Hills Rd|081 5627 8000|", row(list, 0));
		// At 0,0 no business is expected within either radius, leaving the record_not_found alert.
		home("0,0", true);
		idleUntil(Start::answered);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.record_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void serviceFailureToastsItsMessageAndClosesTheDialog() throws Exception {
		device(CITY, true);
		// Port 0 gets a free port, which is closed again on leaving try, so the proxy points where
		// nothing listens and Volley's connect is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		// device is called rather than home, so the proxy can be broken before the request goes
		// out.
		Robolectric.buildActivity(HomeActivity.class).setup();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void locationUpdatesMoveTheSinglePinUnlessPaused() throws Exception {
		ActivityController<HomeActivity> home = home(CITY, true);
		moveTo("13,77.6");
		shadowOf(Looper.getMainLooper()).idle();
		// Still two views, so the update replaced the pin rather than adding a new one.
		assertEquals(2, map(home.get()).getChildCount());
		assertEquals(13, pin(home.get()).latitude, 0);
		home.pause();
		moveTo("14,77.6");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, pin(home.get()).latitude, 0);
	}

	@Test
	public void tappingARowOpensItsDetailWhoseBackButtonClosesIt() throws Exception {
		HomeActivity home = home(CITY, true).get();
		idleUntil(Start::answered);
		shadowOf((ListView) home.findViewById(R.id.list_view)).performItemClick(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		DetailActivity detail = detail(intent);
		assertEquals(12.975, pin(detail).latitude, 0);
		ViewGroup screen = (ViewGroup) detail.findViewById(R.id.title).getParent();
		assertEquals("Cafe Kavya|12 Church St, Bengaluru|080 4110 2233|http://kavya.example|Two coffees for one before 10 am.|",
				text(screen, R.id.title, R.id.address, R.id.call, R.id.website, R.id.special_offer));
		// The back button is found by position, as the eighth child of the title's parent.
		screen.getChildAt(7).performClick(); // the back button
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailHidesEmptyRowsAndTheMarkerOfBadCoordinates() throws Exception {
		device(CITY, true);
		// Gson reads leniently, so bare keys and single quotes parse; the other fields stay null.
		BusinessInfo info = new Gson().fromJson("{businessName:'Nowhere',latitude:'north'}", BusinessInfo.class);
		DetailActivity detail = detail(new Intent().putExtra("INFO", info));
		assertEquals(0, map(detail).getChildCount());
		assertEquals("Nowhere|||", text(detail.findViewById(R.id.title).getRootView(), R.id.title, R.id.address, R.id.call,
				R.id.website, R.id.special_offer));
	}

	@Test
	public void playServicesErrorDialogShowsOnlyWhenMissing() throws Exception {
		HomeActivity home = home(null, false).get();
		assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LocationSample")).getDialog().isShowing());
		assertNull(home(null, true).get().getSupportFragmentManager().findFragmentByTag("LocationSample"));
	}

	@Test
	public void answerThatIsNotJsonReachesTheErrorListenerAsParseError() throws Exception {
		device(CITY, true);
		List<VolleyError> errors = new ArrayList<>();
		// Method 0 is Volley's GET; the image bytes that come back are not JSON, so only the error
		// listener should run, which is why the success listener can be null.
		VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(new GsonRequest<GetBusinessInfo>(
				0, "http://www.app-service.example/web-app/images/cafe.png", GetBusinessInfo.class, null, errors::add));
		idleUntil(() -> !errors.isEmpty());
		assertTrue(errors.get(0) instanceof ParseError);
	}
}
