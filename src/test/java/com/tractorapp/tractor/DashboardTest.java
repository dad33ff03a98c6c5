/*
 * Checks a fresh start: the bundled database answers a lookup, Home shows its six tiles, and each
 * tab label swaps in its own screen.
 */
package com.tractorapp.tractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvanor.fragments.CameraFragment;
import com.lorvanor.fragments.HomeFragment;
import com.lorvanor.fragments.ListingFragment;
import com.lorvanor.fragments.MoreFragment;
import com.lorvanor.fragments.SupportFragment;

import org.junit.Test;

public class DashboardTest extends AppTest {

	@Test
	public void startsWithBundledDatabaseHomeAndTabs() throws Exception {
		assertEquals("Plov", db().getvehiclename("54912bf9f639e47b06b7b5f8"));
		assertTrue(shown() instanceof HomeFragment);
		int[] tiles = { R.id.circle_click1, R.id.circle_click2, R.id.circle_click3, R.id.circle_click4,
				R.id.circle_click5, R.id.circle_click6 };
		for (int tile : tiles)
			assertTrue(dashboard.findViewById(tile).isShown());

		// Tapped in this order, each tab replaces the screen the previous tab showed; tabs[i]
		// pairs with screens[i], and Hjem comes last.
		String[] tabs = { "Favoritter", "Kamera", "Support", "Mere", "Hjem" };
		Class<?>[] screens = { ListingFragment.class, CameraFragment.class, SupportFragment.class,
				MoreFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			tap(tabs[i]);
			assertEquals(screens[i], shown().getClass());
		}
	}
}
