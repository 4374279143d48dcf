package com.alvavel.apo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import com.rensara.event.EGEvent;
import com.rensara.event.SDKCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
	private SdkServer s;
	private Activity a;
	private SharedPreferences queue;

	@Before
	public void start() throws Exception {
		s = Host.startServer();
		queue = RuntimeEnvironment.getApplication().getSharedPreferences("eg_event_reup", 0);
	}

	private String sent(boolean batch) {
		TreeSet<String> keys = new TreeSet<String>();
		for (SdkServer.Event e : s.events) {
			if (e.batch == batch) keys.add(e.key + "@" + e.geneId);
		}
		return keys.toString();
	}

	/** Start: no gene id yet (collector down), so event 37 waits; once the id is there the queue goes as one batch. */
	@Test
	public void withoutGeneIdEventsWaitThenGoAsOneBatchThenSingly() {
		s.eventsDown = true;
		a = Host.launchMain();
		assertTrue(queue.contains("37"));
		s.eventsDown = false;
		EGEvent.getInstance().logEvent(a, 500); // still no id: queued, the id is fetched
		assertTrue(queue.contains("500"));
		assertTrue(Host.until(() -> SDKCount.getGeneId(a) != null, 5000));
		String g = SDKCount.getGeneId(a);
		assertTrue(s.events.isEmpty());

		EGEvent.getInstance().logEvent(a, 501);
		assertTrue(Host.until(() -> queue.getAll().isEmpty(), 5000));
		assertEquals("[37@" + g + ", 500@" + g + ", 501@" + g + "]", sent(true));

		EGEvent.getInstance().logEvent(a, 502);
		assertTrue(Host.until(() -> s.events.size() == 4, 5000));
		assertEquals("[502@" + g + "]", sent(false));
		assertTrue(queue.getAll().isEmpty());
		EGEvent.getInstance().logEvent(a, 502);
		assertEquals(Integer.valueOf(2), SDKCount.getAllSdkCount(a).get("eg_502")); // counted locally too
	}

	/** A failed single send is queued; a failed batch keeps the queue; the next good send takes it all. */
	@Test
	public void failedSendsAreQueuedAndResentAsOneBatch() {
		a = Host.launchMain();
		assertTrue(Host.until(() -> SDKCount.getGeneId(a) != null, 5000));
		EGEvent.getInstance().logEvent(a, 1); // takes start's queued 37 along
		assertTrue(Host.until(() -> queue.getAll().isEmpty(), 5000));
		s.events.clear();

		s.eventsDown = true;
		EGEvent.getInstance().logEvent(a, 2);
		assertTrue(Host.until(() -> queue.contains("2"), 5000));
		EGEvent.getInstance().logEvent(a, 3); // batch of 2 and 3 fails
		Host.pump(500);
		assertEquals("[2, 3]", new TreeSet<String>(queue.getAll().keySet()).toString());

		s.eventsDown = false;
		EGEvent.getInstance().logEvent(a, 4);
		assertTrue(Host.until(() -> queue.getAll().isEmpty(), 5000));
		String g = SDKCount.getGeneId(a);
		assertEquals("[2@" + g + ", 3@" + g + ", 4@" + g + "]", sent(true));
		assertEquals("[]", sent(false));
	}
}
