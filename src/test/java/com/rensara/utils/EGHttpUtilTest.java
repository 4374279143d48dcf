/*
 * Checks EGHttpUtil's GET and POST against a local HttpServer that echoes each request as "METHOD
 * path?query|body" and records it in seen. It also checks EGUtil's request signature. setUp starts
 * a new server on a free port for every test, points the eg.server property at it and gives the
 * SDK an activity. tearDown clears the property and stops the server.
 */
package com.rensara.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.rensara.sdk.api.EGSDKImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** EGHttpUtil against a tiny local server that echoes "METHOD path?query|body" (path /err answers 500), and the request signature. */
@RunWith(RobolectricTestRunner.class)
public class EGHttpUtilTest {
	/**
	 * Bound to port 0, so the system picks a free port for each test.
	 */
	private HttpServer server;
	/**
	 * Every echoed request in order of arrival; an empty list proves that nothing was sent.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			InputStream is = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads the whole body, byte by byte, to the end of the stream.
			for (int c; (c = is.read()) != -1; ) bos.write(c);
			// The raw query keeps percent escapes as sent, so the tests see the exact encoding.
			String q = ex.getRequestURI().getRawQuery();
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (q == null ? "" : "?" + q) + "|" + bos.toString("UTF-8")).getBytes("UTF-8");
			seen.add(new String(out, "UTF-8"));
			// Only path /err answers 500; the echo is sent either way.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/err") ? 500 : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		System.setProperty("eg.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// EGHttpUtil checks connectivity through the SDK's context, so an activity must be set
		// before any request.
		ReflectionHelpers.setField(EGSDKImpl.getInstance(), "mActivity", Robolectric.setupActivity(Activity.class));
	}

	@After
	public void tearDown() {
		System.clearProperty("eg.server");
		server.stop(0);
	}

	@Test
	public void requestsGoToEgServerWithQueryOrFormBody() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("a", "1");
		// A null value is left out of both the query and the form body.
		p.put("n", null);
		p.put("t", "x%2By");
		// LinkedHashMap keeps insertion order, so a comes before t; "x%2By" goes into the query
		// unchanged.
		assertEquals("GET /uout/x?a=1&t=x%2By|", EGHttpUtil.doGet(EGHttpUtil.pingGetUrl("https://api.gamesdk.example:8443/uout/x", p)));
		p.put("a", "1 2&");
		// The form body is URL-encoded: "1 2&" becomes "1+2%26" and the already escaped "x%2By" is
		// escaped again to "x%252By".
		assertEquals("POST /pout/y|a=1+2%26&t=x%252By", EGHttpUtil.doPost("http://api.shop.example/pout/y", p));
	}

	@Test
	public void serverErrorGivesNullAndNoNetworkGivesDisconnet() {
		// A 500 answer gives null, not the echoed body.
		assertNull(EGHttpUtil.doGet("https://api.gamesdk.example/err"));
		assertNull(EGHttpUtil.doPost("https://api.gamesdk.example/err", new HashMap<String, String>()));
		ConnectivityManager cm = (ConnectivityManager) EGSDKImpl.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both calls return "Disconnet" without sending anything, as the
		// empty seen list shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		seen.clear();
		assertEquals("Disconnet", EGHttpUtil.doGet("https://api.gamesdk.example/uout/x"));
		assertEquals("Disconnet", EGHttpUtil.doPost("https://api.gamesdk.example/uout/x", null));
		assertTrue(seen.isEmpty());
	}

	@Test
	public void md5SignSignsSortedJoinOfNonEmptyValues() throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("b", "2");
		p.put("d", null);
		p.put("a", "1");
		p.put("0", "");
		byte[] sig = android.util.Base64.decode(EGUtil.getRsaSign(p), android.util.Base64.DEFAULT);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(android.util.Base64.decode(EGConfig.SIGN_APPKEY, android.util.Base64.DEFAULT)));
		Signature v = Signature.getInstance("SHA256withRSA");
		// The public key is rebuilt from the private key's modulus and public exponent, so only
		// EGConfig.SIGN_APPKEY is needed to verify.
		v.initVerify(kf.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		v.update("a=1&b=2".getBytes("UTF-8"));
		assertTrue(v.verify(sig));
	}
}
