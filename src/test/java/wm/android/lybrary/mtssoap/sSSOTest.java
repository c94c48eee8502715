/*
 * Checks sSSO's synchronous and Async calls against an SSO server on a free port. Every callback
 * of the handler is recorded in events, so a test can assert which callbacks fired and in what
 * order. setUp gives each test a new server and client, and tearDown stops the server. Synchronous
 * calls report only faults to the handler. Async calls report started, then any fault, then ended,
 * then the result.
 */
package wm.android.lybrary.mtssoap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sso.SsoServer;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class sSSOTest {
	private SsoServer server;
	/**
	 * Filled in call order. An AuthResponse result is reduced to its full_name so a whole sequence
	 * can be compared as strings.
	 */
	private final List<String> events = new ArrayList<String>();
	private sSSO sso;

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
		// lets the app's HTTPService reach HTTPManager, which keeps it for the tests that follow
		AppHost.settle();
		server = SsoServer.start(0);
		sso = new sSSO(new IWsdl2CodeEvents() {
			public void Wsdl2CodeFinished(String methodName, Object result) {
				events.add(methodName + ": " + (result instanceof AuthResponse ? ((AuthResponse) result).full_name : result));
			}

			public void Wsdl2CodeStartedRequest() {
				events.add("started");
			}

			public void Wsdl2CodeEndedRequest() {
				events.add("ended");
			}

			public void Wsdl2CodeFinishedWithException(Exception e) {
				events.add("exception: " + e.getMessage());
			}
		}, server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void checkUserByUsernameOrMSISDNChecksThePassword() {
		// A user is found by username or by MSISDN alone. A known username paired with an MSISDN
		// that belongs to another user (jelena's, as the next test shows) gives UserNotFound.
		assertEquals("OK", sso.CheckUserByUsernameOrMSISDN("marko", "Lozinka1", null, "portal"));
		assertEquals("OK", sso.CheckUserByUsernameOrMSISDN(null, "Lozinka1", "38766333444", "portal"));
		assertEquals("WrongPassword", sso.CheckUserByUsernameOrMSISDN("marko", "Sunce22", null, "portal"));
		assertEquals("UserNotFound", sso.CheckUserByUsernameOrMSISDN("marko", "Lozinka1", "38765555666", "portal"));
	}

	@Test
	public void checkUserReadsTheUsersData() {
		AuthResponse user = sso.CheckUser(null, "38765555666");
		assertEquals(WS_Enums.ResponseStatus.OK, user.status);
		assertEquals("jelena", user.username);
		assertEquals("Jelena Jović", user.full_name);
		assertEquals(Arrays.asList("38765555666"), user.msisdn);
		assertEquals(Arrays.asList("prepaid"), user.payment_types);
		assertEquals(0, user.socialNetworkAtt.size());
	}

	@Test
	public void addSocialNetworkAttIsSeenByCheckUser() {
		assertEquals(true, sso.AddSocialNetworkAtt("marko", "twitter", "@marko", null));
		// The attribute added for marko is read back through CheckUser, so both calls see the same
		// server state within a test.
		assertEquals("[twitter=@marko]", sso.CheckUser("marko", null).socialNetworkAtt.toString());
	}

	@Test
	public void unknownUser() {
		AuthResponse user = sso.CheckUser("nepoznat", null);
		assertEquals(WS_Enums.ResponseStatus.UserNotFound, user.status);
		assertNull(user.username);
		assertNull(user.msisdn);
		// An unknown user is an ordinary answer rather than a fault, so no callback is recorded.
		assertEquals(false, sso.AddSocialNetworkAtt("nepoznat", "twitter", "@nepoznat", null));
		assertEquals(Arrays.asList(), events);
	}

	@Test
	public void faultGivesEmptyNullOrFalse() {
		// Leaving out both identifiers, or the attribute value, makes the server fault. Each call
		// then returns its empty value ("", null or false) and passes the fault's message to the
		// handler.
		assertEquals("", sso.CheckUserByUsernameOrMSISDN(null, "Lozinka1", null, "portal"));
		assertNull(sso.CheckUser(null, null));
		assertEquals(false, sso.AddSocialNetworkAtt("marko", "twitter", null, null));
		assertEquals(Arrays.asList("exception: No username or msisdn given", "exception: No username or msisdn given",
				"exception: No attribute name or value given"), events);
	}

	@Test
	public void asyncCallsReportToTheHandler() throws Exception {
		// An Async call completes only when AppHost.settle runs, so settling after each one keeps
		// their callbacks from interleaving. The failed call still reports false after ended.
		sso.CheckUserAsync("marko", null);
		AppHost.settle();
		sso.AddSocialNetworkAttAsync("marko", null, null, null);
		AppHost.settle();
		assertEquals(Arrays.asList("started", "ended", "CheckUser: Marko Marković", "started",
				"exception: No attribute name or value given", "ended", "AddSocialNetworkAtt: false"), events);
	}
}
