/*
 * Shows a growing list: addItems appends a page to the list given at construction (the caller's
 * own list), keeps the page's next URL and refreshes the list view. getView reads rows from that
 * list and starts the next load. Clearing nextUrl right after starting a load means rebinding the
 * last row cannot fetch the same page twice; the next addItems sets it again.
 */
package wm.socialnetworkclub.instagram;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.testandroidapp.R;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * Rows of the Instagram feed: the picture, who posted it and its caption. Binding the last row
 * loads the next page, once for each page.
 */
public class InstagramAdapter extends BaseAdapter {

	private Activity context;
	private List<InstagramData.Data> data;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private String nextUrl;

	public InstagramAdapter(Activity context, List<InstagramData.Data> data,
			CommonsHttpOAuthConsumer httpOauthConsumer, ListView listView) {
		this.context = context;
		this.data = data;
		this.httpOauthConsumer = httpOauthConsumer;
	}

	public void addItems(List<InstagramData.Data> page, String next) {
		data.addAll(page);
		nextUrl = next;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: context.getLayoutInflater().inflate(R.layout.instagram_list_view_item, null);
		InstagramData.Data item = getItem(position);
		((TextView) view.findViewById(R.id.instagram_user)).setText(item.getUserName());
		((TextView) view.findViewById(R.id.instagram_caption)).setText(item.getCaption());
		ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) view.findViewById(R.id.instagram_image));
		// Loads only at the last row. A null nextUrl, as after the final page or before any page
		// arrived, stops paging; with 20 rows, binding position 19 fetches page two.
		if (position == data.size() - 1 && nextUrl != null) {
			new LoadInstagramTimeLine(context, httpOauthConsumer, this, nextUrl).execute();
			nextUrl = null;
		}
		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public InstagramData.Data getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
