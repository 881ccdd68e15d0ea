// Stand-in for Google Maps' SupportMapFragment: its view is a plain area where the map shows markers and info windows.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout area = new FrameLayout(inflater.getContext());
		map = new GoogleMap(area);
		return area;
	}

	public GoogleMap getMap() {
		return map;
	}
}
