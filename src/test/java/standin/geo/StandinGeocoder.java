// Stand-in for the device's geocoding backend behind android.location.Geocoder: answers from a table of known places.
package standin.geo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import android.location.Address;
import android.location.Geocoder;

/**
 * A Robolectric shadow of Geocoder: getFromLocation answers the known places within about a
 * kilometre of the point, nearest first. Use with @Config(shadows = StandinGeocoder.class).
 */
@Implements(Geocoder.class)
public class StandinGeocoder {
	private static final double NEAR = 0.01;
	private static final List<Address> PLACES = new ArrayList<Address>();

	/** A place the backend knows: its full address line at a point. */
	public static synchronized void know(double latitude, double longitude, String addressLine) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		a.setAddressLine(0, addressLine);
		PLACES.add(a);
	}

	@Resetter
	public static synchronized void reset() {
		PLACES.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		synchronized (StandinGeocoder.class) {
			for (Address a : PLACES) {
				double d = Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
				if (d <= NEAR) {
					int i = 0;
					while (i < found.size() && Math.hypot(found.get(i).getLatitude() - latitude,
							found.get(i).getLongitude() - longitude) <= d) {
						i++;
					}
					found.add(i, a);
				}
			}
		}
		return found.size() > maxResults ? new ArrayList<Address>(found.subList(0, maxResults)) : found;
	}
}
