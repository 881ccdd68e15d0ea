/*
 * Shows the details of one business that arrives as the serializable intent extra "INFO". A map
 * marker is placed at the business's coordinates, and the text and image views are filled from its
 * fields. The website and special-offer sections are hidden when those fields are empty. When the
 * extra is missing, the laid-out screen is left untouched.
 */
package com.nornenia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.volley.bean.BusinessInfo;
import com.volley.util.VolleySingleton;

public class DetailActivity extends FragmentActivity {

	private GoogleMap map;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();

		Intent intent = getIntent();
		// Null when the extra is absent; both the map step and the view filling below are guarded
		// on this.
		BusinessInfo info = (BusinessInfo) intent.getSerializableExtra("INFO");

		FragmentManager myFragmentManager = getSupportFragmentManager();
		SupportMapFragment mySupportMapFragment = (SupportMapFragment) myFragmentManager
				.findFragmentById(R.id.map);
		// When this returns null the map step is skipped, but the text fields below are still
		// filled.
		map = mySupportMapFragment.getMap();
		if (info != null && map != null) {
			UiSettings mUiSettings = map.getUiSettings();
			map.setMyLocationEnabled(true);
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setZoomControlsEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(true);
			// Latitude and longitude arrive as strings. A null, empty or non-numeric value makes
			// parsing throw, which is caught here, so the map stays without a marker while the
			// rest of the screen still fills.
			try {
				LatLng latLng = new LatLng(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongitude()));
				MarkerOptions marker = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pointer));
				map.addMarker(marker);
				// Zoom 12 is the same level the home screen uses for its own marker.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (info != null) {
			// A null or empty field leaves that view showing whatever the layout defines.
			if (info.getBusinessImageUrl() != null && !info.getBusinessImageUrl().equals("")) {
				NetworkImageView imgAvatar = (NetworkImageView) findViewById(R.id.image);
				imgAvatar.setImageUrl(info.getBusinessImageUrl(), imageLoader);
			}
			if (info.getBusinessName() != null && !info.getBusinessName().equals("")) {
				TextView title = (TextView) findViewById(R.id.title);
				title.setText(info.getBusinessName());
			}
			if (info.getBusinessAddress() != null && !info.getBusinessAddress().equals("")) {
				TextView address = (TextView) findViewById(R.id.address);
				address.setText(info.getBusinessAddress());
			}
			if (info.getBusinessNumber() != null && !info.getBusinessNumber().equals("")) {
				TextView call = (TextView) findViewById(R.id.call);
				call.setText(info.getBusinessNumber());
			}
			// Unlike the fields above, an empty website or offer hides its whole enclosing layout,
			// not just the text.
			if (info.getWebsite() != null && !info.getWebsite().equals("")) {
				TextView website = (TextView) findViewById(R.id.website);
				website.setText(info.getWebsite());
			} else {
				findViewById(R.id.layout_web_site).setVisibility(View.GONE);
			}
			if (info.getSpecialOfferText() != null && !info.getSpecialOfferText().equals("")) {
				TextView offer = (TextView) findViewById(R.id.special_offer);
				offer.setText(info.getSpecialOfferText());
			} else {
				findViewById(R.id.layout_special_offer).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes a View so it can be bound as a click handler, and runs the normal back behaviour.
	 */
	public void onBackPressed(View view){
		super.onBackPressed();
	}
}
