/*
 * Base for the app tests. Before each test it starts an HTTP server on a free local port, points
 * ServiceHandler at it through the tractor.server property, launches Dashboard and lets its work
 * settle; after each test it stops the server and clears the property. Tests drive the screen with
 * tap and offline, steer the server through answers and held, and read the requests it got from
 * asked.
 */
package com.tractorapp.tractor;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvanor.db.tractorDatabaseHandler;
import com.lorvanor.utils.pagedata;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts Dashboard with the content server played by a small HTTP server on 127.0.0.1: a path
 * with no answer set gets a 500, which the app sees as no answer; the held path waits to be answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class AppTest {
	/**
	 * The machine id the tests expect in the favourite stored from the first Traktorer grid item.
	 */
	static final String TRACTOR = "549126c70cf0c6e30599ebaa";
	final Map<String, String> answers = new ConcurrentHashMap<>();
	/**
	 * Request body per path as last received; a repeated request to a path overwrites the earlier
	 * one.
	 */
	final Map<String, String> asked = new ConcurrentHashMap<>();
	/**
	 * Volatile so the spinning server thread sees the test change it.
	 */
	volatile String held;
	HttpServer server;
	Dashboard dashboard;

	@Before
	public void launch() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.put(path, new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			while (path.equals(held))
				Thread.onSpinWait();
			String answer = answers.get(path);
			byte[] body = answer == null ? new byte[0] : answer.getBytes(UTF_8);
			// Example: with no answer set for /news the reply is a 500 with no body, which
			// ServiceHandler turns into null; an empty answer gives a 200 with no body, since -1
			// means none.
			exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Set before the activity is built, as its fragments may send requests while starting.
		System.setProperty("tractor.server", "http://127.0.0.1:" + server.getAddress().getPort());
		dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		DashboardStart.settle();
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("tractor.server");
	}

	void tap(String step) throws InterruptedException {
		DashboardStart.step(dashboard.getWindow().getDecorView(), step);
	}

	void offline() {
		DashboardStart.tap(dashboard.getWindow().getDecorView(), "offline");
	}

	Fragment shown() {
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	String text(int id) {
		return ((TextView) shown().getView().findViewById(id)).getText().toString();
	}

	tractorDatabaseHandler db() {
		return new tractorDatabaseHandler(dashboard);
	}

	/**
	 * createdAt stays null; only id, rank, owner and updatedAt are set.
	 */
	void storePage(String id, int rank, String owner) {
		pagedata page = new pagedata();
		page.setPage_id(id);
		page.setPage_rank(rank);
		page.setOwner(owner);
		page.setUpdatedAt("2026-01-01T00:00:00.000Z");
		ArrayList<pagedata> pages = new ArrayList<pagedata>();
		pages.add(page);
		db().insertPage(pages);
	}

	/** The views of one kind under a view, in the order they are laid out. */
	static <T extends View> ArrayList<T> all(View view, Class<T> kind, ArrayList<T> found) {
		if (kind.isInstance(view))
			found.add(kind.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), kind, found);
		return found;
	}
}
