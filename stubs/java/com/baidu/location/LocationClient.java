// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry):
// the location client. start() reports, on the main thread, a BDLocation built from Android's
// LocationManager (the newest last known location of any provider; the city through Geocoder
// when the option asks for the address), then again every scanSpan ms when scanSpan >= 1000.
// With no known location it reports latitude and longitude 0 and no city.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts reporting; a second start() while started does nothing. */
	public void start() {
		if (started) {
			return;
		}
		// started never goes back to false, and this stub has no stop(), so with scanSpan >= 1000
		// the reports never end; Baidu's LocationClient has stop() to end them.
		started = true;
		handler.post(report);
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location best = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : lm.getAllProviders()) {
				try {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
					// no location permission: nothing known
				}
			}
		}
		if (best == null) {
			return result;
		}
		result.setLatitude(best.getLatitude());
		result.setLongitude(best.getLongitude());
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(),
						best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					result.setCity(addresses.get(0).getLocality());
				}
			} catch (Exception e) {
				// no address for this location
			}
		}
		return result;
	}
}
