package com.tractorapp.tractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lorvanor.db.tractorDatabaseHandler;
import com.lorvanor.fragments.CameraFragment;
import com.lorvanor.fragments.HomeFragment;
import com.lorvanor.fragments.ListingFragment;
import com.lorvanor.fragments.MoreFragment;
import com.lorvanor.fragments.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void startsWithBundledDatabaseHomeAndTabs() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Plov", new tractorDatabaseHandler(dashboard).getvehiclename("54912bf9f639e47b06b7b5f8"));
		assertTrue(shown(dashboard) instanceof HomeFragment);
		int[] tiles = { R.id.circle_click1, R.id.circle_click2, R.id.circle_click3, R.id.circle_click4,
				R.id.circle_click5, R.id.circle_click6 };
		for (int tile : tiles)
			assertTrue(dashboard.findViewById(tile).isShown());

		int[] tabs = { R.id.tab_favourites, R.id.tab_camera, R.id.tab_support, R.id.tab_more, R.id.tab_home };
		Class<?>[] screens = { ListingFragment.class, CameraFragment.class, SupportFragment.class,
				MoreFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			dashboard.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i], shown(dashboard).getClass());
		}
	}

	static Fragment shown(Dashboard dashboard) {
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}
}
