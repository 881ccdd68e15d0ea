/*
 * Finds the user's position, asks a web service for businesses near it, and lists them; tapping a
 * row opens DetailActivity with that business. The position is looked up from the map's
 * my-location layer, then the LocationClient's last fix, and if both fail the GPSTracker
 * coordinates go into the query. A search first uses a radius of "5" and, if that returns nothing,
 * retries once with "50" before showing a not-found alert; isFirstAttempt carries that state
 * between the request and its listener. Location changes move a single "You are here" marker, but
 * only while the activity is resumed.
 */
package com.nornenia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.volley.bean.BusinessInfo;
import com.volley.bean.GetBusinessInfo;
import com.volley.util.GsonRequest;
import com.volley.util.VolleySingleton;

import java.util.List;

public class HomeActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private ListView listView;
	private GoogleMap map;
	private LocationClient mLocationClient;
	/**
	 * Base query string; loadAPI appends latitude, longitude and miles to it.
	 */
	private String SERVICE_URL = "http://www.app-service.example/web-app/webservice.php?";
	/**
	 * Cleared in onPause and set in onResume; addMarker does nothing while it is false.
	 */
	private boolean isActivityVisible = true;
	/**
	 * Set by the map's location listener and by getCurrentLocation. While it is null, loadAPI
	 * builds the query from gpsTracker instead.
	 */
	private Location currentLoc = null;
	/**
	 * Replaced by a new progress dialog on each loadAPI call and dismissed by whichever response
	 * listener fires.
	 */
	private ProgressDialog dialog;
	private GPSTracker gpsTracker = null;
	/**
	 * True for the 5-mile search and false for the 50-mile retry, so the success listener knows
	 * whether to retry or give up.
	 */
	private boolean isFirstAttempt = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		gpsTracker = new GPSTracker(HomeActivity.this);
		// The activity serves as both the connection and failure callback. The client is connected
		// in onStart and disconnected in onStop.
		mLocationClient = new LocationClient(this, this, this);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(listViewItemClickListener);
		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		map = mySupportMapFragment.getMap();
		if (map != null) {
			UiSettings mUiSettings = map.getUiSettings();
			map.setMyLocationEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(true);
			// Because getInfoWindow returns a non-null view, it replaces the whole info window
			// with a single image, so getInfoContents is never used.
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					ImageView view = new ImageView(getApplicationContext());
					view.setBackgroundResource(R.drawable.you_are_here);
					return view;
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});
			// Each update records the position for later searches and moves the marker, but it
			// does not start a new search.
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location location) {
					if (location != null) {
						currentLoc = location;
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						addMarker(latLng);
					}
				}
			});
			// Places an initial marker from the GPS tracker before the map reports any location.
			LatLng latLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
			addMarker(latLng);
		}
		getCurrentLocation();
	}

	/**
	 * Runs from onCreate, before onStart connects the client. Exceptions from either lookup are
	 * caught, so the search below still starts.
	 */
	private void getCurrentLocation() {
		try {
			if (currentLoc == null && map != null) {
				currentLoc = map.getMyLocation();
			}
			// servicesConnected also shows an error dialog when Play services are unavailable.
			if (currentLoc == null && servicesConnected()) {
				currentLoc = mLocationClient.getLastLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The search always starts at 5 miles, even if currentLoc is still null, in which case
		// loadAPI falls back to the tracker.
		loadAPI("5");
	}

	private void addMarker(LatLng latLng) {
		if (map != null && isActivityVisible) {
			// Clearing first means only one pin remains, whichever location source set it last.
			map.clear();
			MarkerOptions marker = new MarkerOptions().position(latLng).title("You are here")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			Marker mkr = map.addMarker(marker);
			mkr.showInfoWindow();
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
		}
	}

	private void loadAPI(String miles) {
		// For example, "5" returns empty, so the listener calls loadAPI("50"), which sets this to
		// false; a second empty result then shows the alert instead of retrying again.
		if (miles.equals("5")) {
			isFirstAttempt = true;
		} else {
			isFirstAttempt = false;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = ProgressDialog.show(HomeActivity.this, "", "Fetching data, please wait....");
			}
		});
		String url = "";
		// For example, a location of 51.5, -0.12 with miles "5" appends
		// "latitude=51.5&longitude=-0.12&miles=5" to the base string.
		if (currentLoc != null) {
			url = new StringBuilder(SERVICE_URL).append("latitude=").append(currentLoc.getLatitude())
					.append("&longitude=").append(currentLoc.getLongitude())
					.append("&miles=").append(miles).toString();
		} else {
			url = new StringBuilder(SERVICE_URL).append("latitude=").append(gpsTracker.getLatitude())
					.append("&longitude=").append(gpsTracker.getLongitude())
					.append("&miles=").append(miles).toString();
		}
		Log.v("Url", "-->>" + url);
		RequestQueue mRequestQueue = VolleySingleton.getInstance(HomeActivity.this).getRequestQueue();
		GsonRequest<GetBusinessInfo> myReq = new GsonRequest<GetBusinessInfo>(Request.Method.GET, url,
				GetBusinessInfo.class, createMyReqSuccessListener(), createMyReqErrorListener());
		// Tagging with the activity lets onDestroy cancel exactly this screen's requests with
		// cancelAll(this).
		myReq.setTag(this);
		mRequestQueue.add(myReq);
	}

	@Override
	protected void onDestroy() {
		// A pending search is cancelled, so that no listener acts on this screen after it is gone.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.connect();
	}

	@Override
	protected void onStop() {
		mLocationClient.disconnect();
		super.onStop();
	}

	private boolean servicesConnected() {
		// Returns true only for SUCCESS; any other code also shows the resolution dialog as a side
		// effect.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(HomeActivity.this);
		if (resultCode != ConnectionResult.SUCCESS) {
			showErrorDialog(resultCode);
		}
		return resultCode == ConnectionResult.SUCCESS;
	}

	/*
	 * Handle error dialog type
	 */
	private void showErrorDialog(int errorCode) {
		// Uses the same request code, 9000, as onConnectionFailed. When no dialog is available for
		// the code, nothing is shown.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(HomeActivity.this.getSupportFragmentManager(), "LocationSample");
		}
	}

	/**
	 * No work happens on connect; the last location is read on demand in getCurrentLocation.
	 */
	@Override
	public void onConnected(Bundle arg0) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only failures that carry a resolution are acted on; all others are silently ignored.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, 9000);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityVisible = true;
	}

	private Response.Listener<GetBusinessInfo> createMyReqSuccessListener() {
		return new Response.Listener<GetBusinessInfo>() {
			@Override
			public void onResponse(GetBusinessInfo response) {
				// The progress dialog is dismissed before any retry, because loadAPI shows a new
				// one.
				dialog.dismiss();
				try {
					// A null list throws here; the exception is caught and logged, and the list is
					// left unchanged.
					if (response.businessInfos.isEmpty()) {
						if (isFirstAttempt) {
							loadAPI("50");
						} else {
							showAlertMessage(getString(R.string.record_not_found));
						}
					} else {
						// Each successful search replaces the adapter, so earlier results are
						// discarded.
						listView.setAdapter(new ListAdapter(response.businessInfos));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		};
	}

	/**
	 * Holds a dialog that is built elsewhere, wrapped so the fragment manager can show it.
	 * setDialog must be called before show, because onCreateDialog only returns what was stored.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
		}

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	/**
	 * Backed directly by the response's list, in the order the service returned it. Every row
	 * reports item id 0.
	 */
	private class ListAdapter extends BaseAdapter {

		private List<BusinessInfo> infos;
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public ListAdapter(List<BusinessInfo> _infos) {
			infos = _infos;
			inflater = getLayoutInflater();
			imageLoader = VolleySingleton.getInstance(HomeActivity.this.getApplicationContext()).getImageLoader();
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A row is inflated only when no recycled view is given. Because rows are reused,
				// every field below is set again on each bind, and the offer visibility is set in
				// both branches.
				view = inflater.inflate(R.layout.row_home_activity, null);
			}
			BusinessInfo info = (BusinessInfo) getItem(position);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(info.getBusinessName());
			TextView address = (TextView) view.findViewById(R.id.address);
			address.setText(info.getBusinessAddressShort());
			TextView call = (TextView) view.findViewById(R.id.call);
			call.setText(info.getBusinessNumber());

			TextView offerTitle = (TextView) view.findViewById(R.id.special_offer_title);
			LinearLayout layoutOffer = (LinearLayout) view.findViewById(R.id.special_offer_layout);
			// TextUtils.isEmpty treats both null and "" as no offer.
			if (TextUtils.isEmpty(info.getSpecialOfferTextShort())) {
				offerTitle.setVisibility(View.GONE);
				layoutOffer.setVisibility(View.GONE);
			} else {
				offerTitle.setVisibility(View.VISIBLE);
				layoutOffer.setVisibility(View.VISIBLE);
				TextView offer = (TextView) view.findViewById(R.id.special_offer);
				offer.setText(info.getSpecialOfferTextShort());
			}
			final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_row);
			// The image is requested on every bind. The background is cleared first, and a response
			// paints it only while the row is still bound to that response's URL.
			layout.setBackgroundDrawable(null);
			layout.setTag(info.getBusinessImageUrl());
			imageLoader.get(info.getBusinessImageUrl(), new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Load errors are only logged, so the row keeps the cleared background.
					Log.e("VolleyError", "Image Load Error: " + error.getMessage());
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// For example, a row bound to URL A and then recycled for URL B has tag B; a
					// late response for A does not match and is dropped.
					if (response.getBitmap() != null && response.getRequestUrl().equals(layout.getTag())) {
						Drawable dr = new BitmapDrawable(response.getBitmap());
						layout.setBackgroundDrawable(dr);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Passes the clicked business as the "INFO" extra, which DetailActivity reads back with
	 * getSerializableExtra.
	 */
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BusinessInfo info = (BusinessInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
			intent.putExtra("INFO", info);
			startActivity(intent);
		}
	};

	private void showAlertMessage(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
		// A null listener means OK only dismisses the dialog.
		alertDialogBuilder.setPositiveButton("OK", null);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setMessage(message);
		alertDialog.show();
	}
}
