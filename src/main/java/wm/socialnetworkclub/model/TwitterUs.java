/*
 * Wraps the given TwitterData.User, fixed at construction; getTw_user returns that same instance.
 */
package wm.socialnetworkclub.model;

/**
 * The Twitter user who is logged in (account/verify_credentials), whose name and picture head the
 * post dialog.
 */
public class TwitterUs {

	private final TwitterData.User tw_user;

	public TwitterUs(TwitterData.User tw_user) {
		this.tw_user = tw_user;
	}

	public TwitterData.User getTw_user() {
		return tw_user;
	}
}
