/*
 * Walks the navigation paths: Home tiles to category grids, a grid image to its machine pager, the
 * heart that toggles a favourite, the favourites tab, and the More menu's topics, pages and news
 * list. Tests that open a pager store a page for the machine first, and favourites are written
 * straight through Dbhandler when a test needs them in place.
 */
package com.tractorapp.tractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.lorvanor.db.Dbhandler;
import com.lorvanor.fragments.Pagerfragment;
import com.lorvanor.fragments.SinglePager;
import com.lorvanor.fragments.newsListFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTest {

	int gridCount() {
		// Counts adapter items, not laid-out rows.
		return ((GridView) shown().getView().findViewById(R.id.gridview)).getAdapter().getCount();
	}

	@Test
	public void eachHomeTileOpensItsCategoryGrid() throws Exception {
		String[] tiles = { "Traktorer", "Redskaber", "Vogne", "Selvkørende maskiner", "Trukne redskaber", "Bil og lastbil" };
		// Item counts per tile, in the order of tiles.
		int[] counts = { 2, 9, 4, 10, 7, 2 };
		for (int i = 0; i < tiles.length; i++) {
			// The tiles are only on Home, so each round goes back there first.
			tap("Hjem");
			tap(tiles[i]);
			assertEquals(tiles[i], text(R.id.tv_heading));
			assertEquals(counts[i], gridCount());
		}
	}

	@Test
	public void gridImageOpensThatMachinesPager() throws Exception {
		// Stored before the tap so the pager opened for that machine finds a page with it as
		// owner.
		storePage("page-halmvogn", 1, "5491370cf65988390773628f");
		tap("Vogne");
		tap("@gridview/2");
		assertTrue(shown() instanceof Pagerfragment);
		assertEquals("Halmvogn", text(R.id.tv_heading));
	}

	@Test
	public void heartTogglesTheFavouriteAndItsIcon() throws Exception {
		tap("Traktorer");
		tap("@gridview/0");
		tap("@heart_favourite");
		// A favourite is stored as the category number, "and", then the machine id.
		assertEquals(Arrays.asList("1and" + TRACTOR), new Dbhandler(dashboard).getcats());
		assertEquals(R.drawable.heartfill_icon_yellow, heartIcon());
		tap("@heart_favourite");
		assertEquals(Collections.emptyList(), new Dbhandler(dashboard).getcats());
		assertEquals(R.drawable.heart_icon_yellow, heartIcon());
	}

	int heartIcon() {
		return shadowOf(shown().getView().findViewById(R.id.heart_favourite).getBackground()).getCreatedFromResId();
	}

	@Test
	public void favouritesTabShowsNoneThenOpensTheClickedFavourite() throws Exception {
		tap("Favoritter");
		assertEquals("Ingen favoritter fundet.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, gridCount());

		// Added straight to the store; the first one added is the first item in the favourites
		// grid.
		new Dbhandler(dashboard).addcats("4and54913780f659883907736292");
		new Dbhandler(dashboard).addcats("2and54912bf9f639e47b06b7b5f8");
		storePage("page-rendegraver", 1, "54913780f659883907736292");
		tap("Hjem");
		tap("Traktorer");
		tap("@gridview/0");
		tap("Favoritter");
		assertEquals("Favorit", text(R.id.tv_heading));
		assertEquals(2, gridCount());
		tap("@gridview/0");
		assertEquals("Rendegraver", text(R.id.tv_heading));
	}

	@Test
	public void moreOpensRuleTopicsMenuPagesAndNews() throws Exception {
		// Offline, so the news list shows without fetching from the server.
		offline();
		String[] topics = { "Rengøring af vej", "Krav til ejer-fører", "Klip i kørekotet", "Hvor gælder loven", "Frakendelse" };
		for (String topic : topics) {
			tap("Mere");
			tap("Færdsel generelt");
			tap(topic);
			assertTrue(shown() instanceof SinglePager);
			assertEquals(topic, text(R.id.heading_pager));
		}
		// Each row pairs the menu label with the heading its page shows; the two differ only in
		// the last row.
		String[][] rows = { { "Kørselskultur", "Kørselskultur" }, { "Kontaktoplysninger", "Kontaktoplysninger" },
				{ "Om DM&E app", "Om Markværk app" } };
		for (String[] row : rows) {
			tap("Mere");
			tap(row[0]);
			assertEquals(row[1], text(R.id.heading_pager));
		}
		tap("Mere");
		tap("Nyheder");
		assertTrue(shown() instanceof newsListFragment);
	}
}
