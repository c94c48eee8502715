/*
 * Plain enums whose constant names are the service's own words, so a status can be matched by its
 * name.
 */
package wm.android.lybrary.mtssoap;

/**
 * The SSO service's enumerations: the SOAP version that sSSO keeps, and the status of a user that
 * the service answers with.
 */
public class WS_Enums {

	public enum SoapProtocolVersion {
		Default, Soap11, Soap12;
	}

	public enum ResponseStatus {
		OK, UserNotFound, WrongPassword;

		/** The status that the service's text names, or null for any other text. */
		public static ResponseStatus fromString(String str) {
			for (ResponseStatus status : values()) {
				// Matching is exact and case-sensitive: "ok" or " OK" gives null, and so does a
				// null str.
				if (status.name().equals(str)) {
					return status;
				}
			}
			return null;
		}
	}
}
