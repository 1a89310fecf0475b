package com.mellalix.didi.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.mellalix.didi.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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
		assertNotNull(markers.getItem(2));
		RouteOverlay route = (RouteOverlay) overlays.get(1);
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
		assertEquals("抱歉，未找到结果", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.txt_normal_tips)).getText().toString());
	}
}
