/*
 * Shared constants: user-facing message texts, intent and broadcast keys, relative paths of the
 * mobile API, and the portal base addresses. The base addresses are read from the mondo.portal
 * system property, with a fixed fallback, when the class is initialized.
 */
package wm.mondo.lybrary;

public final class  Constants {
	
	public final static String NOT_CONNECTED_TO_INTERNET = "Niste povezani na Internet.";
	public final static String WIFI_ENABLED = "Wi-fi omogućen.";
	public final static String MOBILE_DATA_ENABLED = "Povezani ste na Internet.";
	public final static String ERROR_HTTP_MESSAGE = "Greška u konekciji.";
	public final static String LOGOUT_FACEBOOK = "logout_facebook";
	public final static String LOGIN_FACEBOOK = "login_facebook";
	public final static String LOGGED_TO_FACEBOOK = "Ulogovani ste na facebook.";
	public final static String LOGIN_INSTAGRAM = "login_instagram";
	public final static String LOGOUT_INSTAGRAM = "logout_instagram";
	public final static String LOGIN_TWITTER = "login_twitter";
	public final static String LOGOUT_TWITTER = "logout_twitter";
	public final static String FACEBOOK = "facebook";
	public final static String TWITTER = "twitter";
	public final static String INSTAGRAM = "instagram";
	public final static String SSO = "wm.mondo.SSO";
	/**
	 * PageManager.requestPage uses REQUEST_PAGE as the broadcast action and PAGE as the extra key
	 * that carries the PageRequest.
	 */
	public final static String PAGE = "wm.mondo.PAGE";
	public final static String REQUEST_PAGE = "wm.mondo.REQUEST_PAGE";
	
	/**
	 * These paths are relative and are prefixed with BASE_STORY_URL by MondoUtil.getStoryUrl.
	 * Paths ending in "/" expect an id to be appended, as MondoLinksWebClient does with
	 * GET_LATEST_CONTENT + rootMenuItemId.
	 */
	public final static String SEND_COMMENT_LIKE_URL = "/MobileApp/RecommendLike/";
	public final static String SEND_COMMENT_DISLIKE_URL = "/MobileApp/RecommendDislike/";
	public final static String SEND_COMMENT_URL = "/MobileApp/CommentInput";
	public final static String GET_ANTISPAM = "/MobileApp/GetAntispam";
	public final static String GET_LATEST_CONTENT = "/MobileApp/GetLatestContent/";
	public final static String GET_RELATED_CONTENT = "/MobileApp/GetRelatedContent/";
	public final static String PROFILE_SEARCH = "/MobileApp/ProfileSearch/";
	
	/**
	 * MONDO_URL ends with "/" and BASE_STORY_URL does not. Link handling tests prefixes against
	 * the first and builds request URLs from the second. Because the property is read once at
	 * class initialization, it must be set before this class is first touched.
	 */
	public final static String MONDO_URL = System.getProperty("mondo.portal", "http://portal.example") + "/";
	public final static String COMMENT = "wm.mondo.comment";
	public final static String REQUEST_COMMENT_ADD_OR_REPLAY = "wm.mondo.request_comment_add_or_replay";
	/**
	 * This field is not final, unlike most of this class, so it can be reassigned at runtime.
	 */
	public static String CAPTCHA_SEED = "CAPTCHA_SEED_PLACEHOLDER";
	public final static String SPLASH_NO_NETWORK = "Za korišćenje Mondo android aplikacije potrebna Vam je internet konekcija. Povežite se na Internet i pokušajte ponovo.";
	public final static String BASE_STORY_URL = System.getProperty("mondo.portal", "http://portal.example");
	public final static String MONDO_USER_AGENT_KEY = "User-Agent";
	/**
	 * This value is sent as the User-Agent header on both requests scheduled by
	 * MondoLinksWebClient. It is not final, so it can be changed before those requests are built.
	 */
	public static String MONDO_USER_AGENT_VALUE = "Sample Publisher gOS App/"; 
	private final static String PACKAGE = "wm.mondo";
	
	/**
	 * Each of these keys is the private PACKAGE prefix plus a suffix, giving for example
	 * "wm.mondo.ACTION_REQUEST".
	 */
	public final static String ACTION_REQUEST = PACKAGE + ".ACTION_REQUEST";
	public final static String PAGE_REQUEST_WEBVIEW = PACKAGE + ".page_request_webview";
	public final static String PAGE_REQUEST_COMMENTS = PACKAGE + ".page_request_comments";
	public final static String PAGE_REQUEST_GALLERY = PACKAGE + ".page_request_gallery";
	public final static String PAGE_REQUEST_STORY = PACKAGE + ".page_request_story";
}
