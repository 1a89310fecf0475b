/*
 * Not an SDK class: the place list that the stand-ins for the Baidu search SDK (MKSearch) and the
 * Baidu location SDK (LocationClient) answer from, in place of Baidu's servers. It is read once
 * from places.txt in the folder named by the system property stubs.dir (default "stubs"): one
 * place a line, tab-separated name, latitude, longitude (degrees, bd09ll), province, city,
 * district, street, address; lines starting with # are comments.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {

	public static class Place {
		public final String name;
		public final double latitude;
		public final double longitude;
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String address;

		Place(String[] f) {
			name = f[0];
			latitude = Double.parseDouble(f[1]);
			longitude = Double.parseDouble(f[2]);
			province = f[3];
			city = f[4];
			district = f[5];
			street = f[6];
			address = f[7];
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			File file = new File(System.getProperty("stubs.dir", "stubs"), "places.txt");
			List<Place> list = new ArrayList<Place>();
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().length() > 0 && !line.startsWith("#")) {
						list.add(new Place(line.split("\t")));
					}
				}
			} catch (IOException e) {
				throw new RuntimeException("cannot read " + file, e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** The places within range metres of the point, nearest first. */
	public static List<Place> near(final double lat, final double lon, double range) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : all()) {
			if (distance(lat, lon, p.latitude, p.longitude) <= range) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(lat, lon, a.latitude, a.longitude),
						distance(lat, lon, b.latitude, b.longitude));
			}
		});
		return list;
	}

	/** The nearest place within range metres, or null. */
	public static Place nearest(double lat, double lon, double range) {
		List<Place> list = near(lat, lon, range);
		return list.isEmpty() ? null : list.get(0);
	}
}
