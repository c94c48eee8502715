/*
 * Prints what each sSSO call returns for a user the server knows and for one it does not, without
 * asserting anything. The client is given the server's url and a handler that prints Async results
 * and faults. The three synchronous calls return their answers directly. The Async call reports
 * only through that handler, once AppHost.settle lets it run.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sso.SsoServer;
import wm.android.lybrary.mtssoap.AuthResponse;
import wm.android.lybrary.mtssoap.IWsdl2CodeEvents;
import wm.android.lybrary.mtssoap.sSSO;

/**
 * The README's example of the SSO client: sSSO's three calls and one Async form, against the SSO
 * stand-in, for a known user and an unknown one.
 * Run: mvn -q test -Dtest=SsoExample
 */
@RunWith(RobolectricTestRunner.class)
public class SsoExample {

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port.
		SsoServer server = SsoServer.start(0);
		sSSO sso = new sSSO(new IWsdl2CodeEvents() {
			public void Wsdl2CodeFinished(String methodName, Object result) {
				System.out.println("  " + methodName + "Async: " + result);
			}

			public void Wsdl2CodeFinishedWithException(Exception e) {
				System.out.println("  fault: " + e.getMessage());
			}

			public void Wsdl2CodeStartedRequest() {
			}

			public void Wsdl2CodeEndedRequest() {
			}
		}, server.url());
		for (String username : new String[] {"marko", "nepoznat"}) {
			System.out.println(username + ":");
			System.out.println("  CheckUserByUsernameOrMSISDN: " + sso.CheckUserByUsernameOrMSISDN(username, "Lozinka1", null, "portal"));
			System.out.println("  AddSocialNetworkAtt: " + sso.AddSocialNetworkAtt(username, "facebook", username + ".fb", null));
			AuthResponse user = sso.CheckUser(username, null);
			System.out.println("  CheckUser: " + user.status + ", " + user.username + ", " + user.full_name + ", " + user.msisdn
					+ ", " + user.payment_types + ", " + user.socialNetworkAtt);
			// A wrong password is sent so the async line shows a different answer from the
			// synchronous one. Settling before the next user keeps each async line under its own
			// username.
			sso.CheckUserByUsernameOrMSISDNAsync(username, "wrong", null, "portal");
			AppHost.settle();
		}
		server.stop();
	}
}
