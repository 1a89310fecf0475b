/*
 * Exercises the screen that shows merchant locations on a Baidu map. The screen is started with a
 * "coordinate_list" extra of LocationBeans. merchant builds each bean, and overlaysFor launches
 * the activity, drains the main looper and returns the map's overlays. The tests check the marker
 * overlay and the route between the first two points. They also check the no-result toast when
 * only one point is given. With native graphics, one test checks that an avatar arriving after the
 * map is shown appears on the marker.
 */
package com.mellalix.didi.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ItemizedOverlayActivityTest {

	private static LocationBean merchant(String name, double latitude, double longitude) {
		LocationBean bean = new LocationBean();
		bean.setUserName(name);
		bean.setLatitude(latitude);
		bean.setLongitude(longitude);
		return bean;
	}

	private static List<Overlay> overlaysFor(ArrayList<LocationBean> coordinates) {
		Intent intent = new Intent().putExtra("coordinate_list", coordinates);
		ItemizedOverlayActivity activity = Robolectric.buildActivity(ItemizedOverlayActivity.class, intent).setup().get();
		// Idling runs work the activity posted during setup, so overlays added through the looper
		// exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapView) activity.findViewById(R.id.mvIOAMap)).getOverlays();
	}

	@Test
	public void merchantsMarkedAndRouteDrawnBetweenFirstTwo() {
		ArrayList<LocationBean> list = new ArrayList<LocationBean>();
		list.add(merchant("我", 31.2354, 121.4860));
		list.add(merchant("外滩洗车", 31.2435, 121.5010));
		list.add(merchant("豫园修车", 31.2307, 121.5031));
		List<Overlay> overlays = overlaysFor(list);

		assertEquals(2, overlays.size());
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) overlays.get(0);
		// Index 2 exists only if all three beans became items, including the first.
		assertNotNull(markers.getItem(2));
		RouteOverlay route = (RouteOverlay) overlays.get(1);
		// The spans are the differences between the first two points in microdegrees. 31.2435 −
		// 31.2354 = 0.0081° gives 8100, and 121.5010 − 121.4860 = 0.0150° gives 15000, so the
		// third point plays no part in the route.
		assertEquals(8100, route.getLatSpanE6());
		assertEquals(15000, route.getLonSpanE6());
	}

	@Test
	public void oneMerchantMarkedWithoutRoute() {
		ArrayList<LocationBean> list = new ArrayList<LocationBean>();
		list.add(merchant("外滩洗车", 31.2435, 121.5010));
		List<Overlay> overlays = overlaysFor(list);

		assertEquals(1, overlays.size());
		assertTrue(overlays.get(0) instanceof ItemizedOverlay);
		// With a single point no route overlay is added, and the text is read from the tip view
		// inside the latest custom toast.
		assertEquals("抱歉，未找到结果", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.txt_normal_tips)).getText().toString());
	}

	/** Whether the map as drawn shows any of the blue of the stand-in's merchant logo. */
	private static boolean showsBlue(MapView map) {
		// Draws the whole map view into an off-screen ARGB bitmap of its laid-out size, and
		// ShellTestSupport then inspects the pixels.
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		return ShellTestSupport.showsBlue(shot);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarArrivingAfterTheMapShowsOnTheMarker() throws Exception {
		BackendServer.start();
		AsyncImageLoader.getInstance(ClientApplication.getApplication()).shutdown(); // no avatar loaded before
		LocationBean bean = merchant("外滩洗车", 39.915, 116.404); // where the map opens
		bean.setUserAvator("http://www.app.example/files/merchants/logo.png");
		ArrayList<LocationBean> list = new ArrayList<LocationBean>();
		list.add(bean);
		ItemizedOverlayActivity activity = Robolectric.buildActivity(ItemizedOverlayActivity.class,
				new Intent().putExtra("coordinate_list", list)).setup().get();
		final MapView map = (MapView) activity.findViewById(R.id.mvIOAMap);
		// Polls and redraws the map until blue shows, because the avatar arrives after setup has
		// returned.
		ShellTestSupport.waitFor("the avatar on the marker", () -> showsBlue(map));
	}
}
