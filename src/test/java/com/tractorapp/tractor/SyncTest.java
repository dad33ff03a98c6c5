/*
 * Tests how the app syncs pages, blocks, rule-topic blocks and news against canned server answers,
 * then checks both the database and the WebViews that show the result. Each test puts a JSON body
 * under a request path in answers, drives the UI by tapping labels, and reads back the query the
 * app sent from asked. The static helpers build stored blocks and JSON change lists in the format
 * the sync expects. tapAndLeave holds a server answer back so that a late reply arrives after the
 * screen has gone.
 */
package com.tractorapp.tractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.lorvanor.fragments.ListingFragment;
import com.lorvanor.fragments.MoreFragment;
import com.lorvanor.utils.block;
import com.lorvanor.utils.pagedata;

import java.util.ArrayList;

import org.junit.Test;

public class SyncTest extends AppTest {
	/**
	 * Owner id of the rule topic whose blocks are stored and synced through "/get_mere_changes";
	 * openRengoring reaches it by tapping.
	 */
	static final String RENGORING = "54ae8bbd3b3bfa882e3d2d93";

	/**
	 * Opening the first grid item under Traktorer starts the page sync for TRACTOR.
	 */
	void openTractor() throws InterruptedException {
		tap("Hjem");
		tap("Traktorer");
		tap("@gridview/0");
	}

	/**
	 * Joins the TRACTOR page ids in the order getpages returns them, separated by spaces; trim
	 * drops the trailing space, so an empty store gives "".
	 */
	String pageIds() {
		String ids = "";
		for (pagedata page : db().getpages(TRACTOR))
			ids += page.getPage_id() + " ";
		return ids.trim();
	}

	/** What the pager's pages show, each page's WebView in turn. */
	ArrayList<String> shownPages() {
		ArrayList<String> pages = new ArrayList<String>();
		for (WebView web : all(shown().getView().findViewById(R.id.pager), WebView.class, new ArrayList<WebView>()))
			pages.add(shadowOf(web).getLastLoadDataWithBaseURL().data);
		return pages;
	}

	/** Two stored blocks of an owner: "old", which the server modifies, and "gone", which it deletes. */
	static ArrayList<block> oldAndGone(String owner) {
		ArrayList<block> stored = new ArrayList<block>();
		for (String id : new String[] { "old", "gone" }) {
			block b = new block();
			b.setBlock_id(id);
			b.setOwner(owner);
			// Both blocks start at rank 9 with no audio; the server answer later gives "old" rank
			// 3 and new HTML.
			b.setRank(9);
			b.setMp3path("");
			b.setHtml("<p>" + id + "</p>");
			stored.add(b);
		}
		return stored;
	}

	/**
	 * Builds one JSON change item, where ownerField names the owner key. A null html leaves out
	 * both mp3path and html, as page items need. For example,
	 * item("new",1,TRACTOR,"page_owner",null,null) gives an object with id, rank, page_owner and
	 * the two dates only.
	 */
	static String item(String id, int rank, String owner, String ownerField, String mp3, String html) {
		return "{\"id\":\"" + id + "\",\"rank\":" + rank + ",\"" + ownerField + "\":\"" + owner
				+ "\",\"createdAt\":\"2026-02-01T00:00:00.000Z\",\"updatedAt\":\"2026-02-02T00:00:00.000Z\""
				+ (html == null ? "" : ",\"mp3path\":\"" + mp3 + "\",\"html\":\"" + html + "\"") + "}";
	}

	/**
	 * created and modified are comma-joined item strings placed inside brackets, deleted holds
	 * exactly one id, and modified_date is the date the tests expect to be stored.
	 */
	static String changes(String created, String modified, String deleted) {
		return "{\"response\":200,\"created\":[" + created + "],\"modified\":[" + modified + "],\"deleted\":[{\"deleted_id\":\""
				+ deleted + "\"}],\"modified_date\":\"2026-03-01T00:00:00.000Z\"}";
	}

	@Test
	public void pageSyncStoresCreatedModifiedAndDeletedPagesAndTheDate() throws Exception {
		storePage("old", 5, TRACTOR);
		storePage("gone", 6, TRACTOR);
		answers.put("/modifiedPages", changes(item("new", 1, TRACTOR, "page_owner", null, null),
				item("old", 2, TRACTOR, "page_owner", null, null), "gone"));
		openTractor();

		// The first sync sends an empty updated_at because no vehicle date has been stored yet.
		assertEquals("vehicle_id=" + TRACTOR + "&updated_at=", asked.get("/modifiedPages"));
		// "gone" is deleted, and "new" at rank 1 comes before "old", which is now at rank 2.
		assertEquals("new old", pageIds());
		assertEquals("2026-03-01T00:00:00.000Z", db().getVehicleDateModified(TRACTOR));
		assertEquals(2, ((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("Almindelig traktor", text(R.id.tv_heading));
	}

	@Test
	public void pageSyncAnswer300StoresOnlyTheDate() throws Exception {
		storePage("old", 5, TRACTOR);
		// A 300 answer carries no change lists, so the stored pages stay and only the date
		// changes.
		answers.put("/modifiedPages", "{\"response\":300,\"modified_date\":\"2026-04-01T00:00:00.000Z\"}");
		openTractor();
		assertEquals("old", pageIds());
		assertEquals("2026-04-01T00:00:00.000Z", db().getVehicleDateModified(TRACTOR));
	}

	@Test
	public void storedPagesShowWithNoAnswerAndOffline() throws Exception {
		storePage("old", 5, TRACTOR);
		openTractor();
		assertEquals(1, shownPages().size());
		assertEquals("Almindelig traktor", text(R.id.tv_heading));
		// With no answer for the path, no date is stored.
		assertEquals("", db().getVehicleDateModified(TRACTOR));

		offline();
		openTractor();
		assertEquals(1, shownPages().size());
		assertEquals("Almindelig traktor", text(R.id.tv_heading));

		tap("Mere");
		tap("back");
		assertEquals(1, shownPages().size());
	}

	/** Taps, and goes back once the app has asked the server, while the server holds its answer. */
	void tapAndLeave(String step, String path) throws InterruptedException {
		held = path;
		DashboardStart.tap(dashboard.getWindow().getDecorView(), step);
		// Runs queued main-looper work so the tap's handlers run and the request goes out.
		shadowOf(Looper.getMainLooper()).idle();
		// Waits at most 500 × 10 ms, about five seconds, for the request to be recorded; the test
		// leaves either way.
		for (int i = 0; i < 500 && !asked.containsKey(path); i++)
			Thread.sleep(10);
		DashboardStart.tap(dashboard.getWindow().getDecorView(), "back");
		DashboardStart.endAnimations(dashboard.getWindow().getDecorView());
		// held is cleared only after going back, so the held answer is handled once the screen has
		// already changed.
		held = null;
		DashboardStart.settle();
	}

	@Test
	public void leavingBeforeTheSyncIsHandledKeepsTheAppRunning() throws Exception {
		tap("Traktorer");
		tapAndLeave("@gridview/0", "/modifiedPages");
		assertTrue(shown() instanceof ListingFragment);

		answers.put("/get_mere_changes", "{\"response\":300,\"modified_date\":\"2026-04-01T00:00:00.000Z\"}");
		tap("Mere");
		tap("Færdsel generelt");
		tapAndLeave("Rengøring af vej", "/get_mere_changes");
		assertTrue(shown() instanceof MoreFragment);

		tapAndLeave("Nyheder", "/news");
		assertTrue(shown() instanceof MoreFragment);
	}

	@Test
	public void blockSyncShowsBlocksInRankOrderWithAudioOnlyWhileTheServerAnswers() throws Exception {
		storePage("p1", 1, TRACTOR);
		db().insertBlocks(oldAndGone("p1"));
		// The created items arrive as b2 then b1, yet the expected HTML puts b1 first, so the
		// display follows rank and not arrival order.
		answers.put("/modifiedBlocks", changes(item("b2", 2, "p1", "block_owner", "", "<p>b2</p>") + ","
				+ item("b1", 1, "p1", "block_owner", "http://127.0.0.1/lyd.mp3", "<p style='color:#c00'>b1</p>"),
				item("old", 3, "p1", "block_owner", "", "<p>ny</p>"), "gone"));
		openTractor();

		// updated_at carries the page's stored date in URL-encoded form, with each colon as %3A.
		assertEquals("page_id=p1&updated_at=2026-01-01T00%3A00%3A00.000Z", asked.get("/modifiedBlocks"));
		String page = shownPages().get(0);
		// While the server answers, the page starts with a div holding an audio element for b1's
		// mp3, then a script, then the blocks in rank order.
		assertTrue(page, page.matches("<div.*<audio[^>]*lyd\\.mp3.*</script><p style='color:#c00'>b1</p><p>b2</p><p>ny</p>"));
		assertEquals("2026-03-01T00:00:00.000Z", db().getPageDateModified("p1"));

		// Without an answer the stored blocks show as plain HTML, with no audio or script.
		answers.remove("/modifiedBlocks");
		openTractor();
		assertEquals("<p style='color:#c00'>b1</p><p>b2</p><p>ny</p>", shownPages().get(0));
	}

	@Test
	public void ruleTopicSyncStoresAndShowsItsBlocks() throws Exception {
		db().insertMoreBlocks(oldAndGone(RENGORING));
		// The percent sign in "m1 100%" checks that it survives storage and display unchanged.
		answers.put("/get_mere_changes", changes(item("m1", 1, RENGORING, "block_owner", "", "<p>m1 100%</p>"),
				item("old", 2, RENGORING, "block_owner", "", "<p>ny</p>"), "gone"));
		openRengoring();
		assertEquals("more_id=" + RENGORING + "&updated_at=", asked.get("/get_mere_changes"));
		assertEquals("Rengøring af vej", text(R.id.heading_pager));
		assertEquals("<p>m1 100%</p><p>ny</p>", ruleTopicShown());
		assertEquals("2026-03-01T00:00:00.000Z", db().getMoreDateModified(RENGORING));

		answers.clear();
		openRengoring();
		assertEquals("<p>m1 100%</p><p>ny</p>", ruleTopicShown());
	}

	void openRengoring() throws InterruptedException {
		tap("Mere");
		tap("Færdsel generelt");
		tap("Rengøring af vej");
	}

	String ruleTopicShown() {
		return shadowOf((WebView) shown().getView().findViewById(R.id.web_view_main)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void newsListOpensANewsItem() throws Exception {
		// Two items are given; tapping the second heading must show that item's own detail.
		answers.put("/news", "{\"response\":200,\"news\":[{\"heading\":\"Ny lov\",\"detail\":\"Fra 1. maj.\"},"
				+ "{\"heading\":\"Høst\",\"detail\":\"Pas på maskinerne.\"}]}");
		tap("Mere");
		tap("Nyheder");
		tap("Høst");
		assertEquals("Høst", text(R.id.news_heading));
		assertEquals("Pas på maskinerne.", text(R.id.news_detail));
	}
}
