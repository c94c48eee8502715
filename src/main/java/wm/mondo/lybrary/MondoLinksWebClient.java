/*
 * WebView client that intercepts every link tap. Links under the portal address are turned into a
 * two-step download: first the document, parsed as a Story, then the latest content of the story's
 * root menu item. The results are combined into a story page request broadcast through
 * PageManager. Other links open in an external browser, or in the same WebView when loadInside is
 * set.
 */
package wm.mondo.lybrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.datamodel.ItemStoryShort;
import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.MenuSubitem;
import wm.mondo.lybrary.datamodel.PageRequestStory;
import wm.mondo.lybrary.datamodel.Story;
import wm.mondo.lybrary.datamodel.StoryShort;
import wm.mondo.lybrary.datamodel.StoryShortList;

public class MondoLinksWebClient extends WebViewClient {
    private Context context;
    /**
     * When true, non-portal links load in this WebView; when false, they go to an external app
     * through an ACTION_VIEW intent.
     */
    private boolean loadInside = false;

	public MondoLinksWebClient(boolean loadInisde, Context context) {
		loadInside = loadInisde;
        this.context = context;

	}
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(Constants.MONDO_URL)) {
			try {
				String docId = url.substring(Constants.MONDO_URL.length() + 1);
				docId = docId.substring(0, docId.indexOf("/"));
				Log.d("Mondo", "---------docId: " + docId + "----------------- "
						+ url);

				HTTPRequest task = new HTTPRequest(0,
						MondoUtil.getMondoUtil().getStoryUrl(
								"/MobileApp/GetDocument/" + docId),
						new HTTPListener() {

							@Override
							public void publishProgress(int progress,
									long requestID) {

							}

							@Override
							public void actionFinished(String path,
									long requestID) {
								// The first download's file path is parsed as a Story. If parsing
								// yields null, the chain stops and no page is requested.
								final Story story = XMLHelper.read(Story.class,
										path);
								if (story == null)
									return;
								// The second request fetches the latest content of the story's
								// root menu item. It runs on queue FOURTH with no cache settings.
								HTTPRequest task = new HTTPRequest(
										0,
										MondoUtil
												.getMondoUtil()
												.getStoryUrl(
														Constants.GET_LATEST_CONTENT
																+ story.rootMenuItemId),
										new HTTPListener() {

											@Override
											public void publishProgress(
													int progress, long requestID) {

											}

											@Override
											public void actionFinished(
													String path, long requestID) {
												if (story != null) {
													ItemStoryShort itemStoryShort = new ItemStoryShort();
													StoryShort storyShort = new StoryShort();
													storyShort.id = story.id;
													// The root menu id is kept as a string on Story but
													// must parse as a long here.
													storyShort.rootMenuItemId = Long
															.parseLong(story.rootMenuItemId);
													storyShort.webUrl = story.webUrl;
													// The gallery and video flags are always set to
													// "False", whatever the story contains.
													storyShort.hasPhotoGallery = "False";
													storyShort.hasVideo = "False";
													storyShort.publishedDate = story.publishedDate;
													storyShort.lastEditDate = story.lastEditDate;
													storyShort.rootItem = null;
													Menu menus = PageManager
															.getPageManager()
															.getMondoMenu();

													for (MenuItem mi : menus.items) {

														// The root title comes from the first top-level item
														// whose selectedUrl ends with "/" plus the root id.
														// For example, root id 7 matches a selectedUrl
														// ending in "/7".
														if (storyShort.rootItem == null
																&& mi.selectedUrl
																		.endsWith("/"
																				+ story.rootMenuItemId)) {
															storyShort.rootItem = mi.title;
														}

														// Subitems of every top-level item are scanned, so
														// when several match the story's menuItemId, the
														// last match wins.
														for (MenuSubitem msi : mi.subitems) {
															if (msi.selectedUrl
																	.endsWith("/"
																			+ story.menuItemId)) {
																storyShort.subitem = msi.title;
															}
														}
													}

													storyShort.url = "/MobileApp/GetDocument/"
															+ story.id;

													itemStoryShort.storyShort = storyShort;
													itemStoryShort.typeId = story.typeId;
													itemStoryShort.storyShort = storyShort;

													// The second download is parsed as a StoryShortList
													// and sent with the story in the broadcast page
													// request.
													PageManager
															.getPageManager()
															.requestPage(
																	new PageRequestStory(
																			itemStoryShort,
																			XMLHelper
																					.read(StoryShortList.class,
																							path)));

												}

											}

											@Override
											public void actionAborted(
													String error, long requestID) {

											}

										}, HTTPRequest.TaskRequest.DOWNLOAD,
										HTTPRequest.QueueID.FOURTH);
								task.addHeader(Constants.MONDO_USER_AGENT_KEY,
										Constants.MONDO_USER_AGENT_VALUE);
								HTTPManager.getHTTPManager().scheduleTask(task);

							}

							@Override
							public void actionAborted(String error,
									long requestID) {

							}

						}, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.FIRST);

				task.addHeader(Constants.MONDO_USER_AGENT_KEY,
						Constants.MONDO_USER_AGENT_VALUE);
				// Only the document request is cached, and for 180000 ms, which is three minutes.
				task.setCasheValidTime(180000);
				task.setUseCashe(true);
				HTTPManager.getHTTPManager().scheduleTask(task);
			} catch (Exception e) {

				// A bad link is caught here: for example, no "/" after the id makes indexOf return
				// -1 and substring throw. Nothing is then loaded, and the method still returns
				// true.
				e.printStackTrace();
			}

		} else {
			// load on android browser
			if (!loadInside) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// This needs a Context able to start activities.
				context.startActivity(intent);
			} else {
				// load inside webView
				view.loadUrl(url);
			}

		}
		// Returning true always stops the WebView's own loading. Loading inside the view happens
		// only through the explicit loadUrl call above.
		return true;
	}

}
