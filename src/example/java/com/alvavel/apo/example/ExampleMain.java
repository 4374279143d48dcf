package com.alvavel.apo.example;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: Robolectric is the Android host; this class plays Unity's part. It starts the
 * server stand-in, launches MainActivity, logs in as a new guest, then pays, and prints every
 * message that reached UnityPlayer.UnitySendMessage. Run: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(ExampleMain.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTestHeader() + ": " + f.getTrace());
		}
		System.out.println("example finished: ok=" + result.wasSuccessful());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host.startServer().addGoods("gems_100", "0.99", "100 Gems");
		Host.server.googleKey = "example-google-key";
		Host.launchMain();
		UnityCall.login();
		System.out.println("Unity got OnLoginCallback: " + Host.awaitUnity("OnLoginCallback", 10000));
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		System.out.println("Unity got OnPayCallback: " + Host.awaitUnity("OnPayCallback", 10000));
	}
}
