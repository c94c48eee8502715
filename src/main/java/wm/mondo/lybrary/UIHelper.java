/*
 * Builds and recycles view-holder objects for the app's list rows and pages, and picks header
 * backgrounds and header colors. Most getters follow one recycling scheme: when the passed
 * convertView already carries a tag of the expected holder type, that holder is returned as is.
 * Otherwise a layout is inflated without a parent and its child views are looked up once into a
 * new holder. In most of these getters the holder is then stored as the view's tag, so later calls
 * skip the lookups. The four story, column and column-detail getters take no convertView and
 * inflate a fresh view on every call. setHeader and getHeaderColor keep no state and decide only
 * from the fragment type and the menu titles.
 */
package wm.mondo.lybrary;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import wm.mondo.lybrary.fragments.CategoryPageFragment;
import wm.mondo.lybrary.fragments.CategoryPageKolumneFragment;
import wm.mondo.lybrary.fragments.FragmentSearch;
import wm.mondo.lybrary.fragments.IndexPageFragment;
import wm.mondo.lybrary.fragments.ProfilesFragment;
import wm.mondo.lybrary.fragments.StoryPageFragment;
import wm.mondo.lybrary.widgets.StoryKolumne;
import wm.mondo.lybrary.widgets.StoryLoayoutContainer;

/**
 * Holds only static members; each holder type is a bag of view references with no behavior beyond
 * the lookups done in its constructor or getter.
 */
public class UIHelper {

	/**
	 * Filled by getStoryItemHolder from the story_cat_item layout; view is the inflated row, and
	 * its tag points back to this holder.
	 */
	public static class StoryItemHolder {
		public View view;
		public ImageView storyImage;
		public TextView storyTitle;
		public TextView categoryName;
		public ProgressBar shortStoryProgerssBar;
		public TextView moreNews;
		public ProgressBar progressMore;
		public ImageView video;
	}

/**
 * Same fields and same layout as StoryItemHolder, but a separate type, so a row tagged with one
 * holder type fails the other getter's instanceof check and is re-inflated instead of reused.
 */
public static class StoryVideoItemHolder {
		
		public View view;
		public ImageView storyImage;
		public TextView storyTitle;
		public TextView categoryName;
		public ProgressBar shortStoryProgerssBar;
		public TextView moreNews;
		public ProgressBar progressMore;
		public ImageView video;
	}

	/**
	 * Filled by getSearchItemHolder, which does not assign searchList or searchField, so those
	 * stay null after that call.
	 */
	public static class SearchItemHolder {
		public View view;
		public ListView searchList;
		public EditText searchField;
		public TextView moreNews;
		public ProgressBar progress;
		public TextView searchVideo;
		public TextView searchFoto;
		public TextView searchNaslov;
		public TextView searchKategorija;
		public TextView searchDatum;
	}

	/**
	 * Filled by getStoryHolder; page is the inflated root itself, and the other fields are
	 * children found inside it.
	 */
	public static class StoryHolder {
		public StoryLoayoutContainer page;
		public ProgressBar progressBarStory;
		public LinearLayout linearLayoutViewComments;
		public ImageView imageViewAddComments;
	}

	public static class CommentHolder {
		public TextView commentAutorName;
		public TextView commentDate;
		public TextView commentContent;
		public ImageButton buttonPlus;
		public ImageButton buttonMinus;
		public Button buttonAnswer;
		public TextView comment_number_plus;
		public TextView comment_number_minus;
		public View view;
		public ImageView platformIcon;
	}

	public static class KolumnHolder {
		public View view;
		public TextView naziv_kolumne;
		public TextView ime_kolumniste;
		public ImageView slika_kolumniste;
		public ProgressBar progres;
	}

	public static class KolumnDetaljiHolder {
		public View view;
		public TextView nazivKolumne;
		public TextView datumKolumne;
		public ProgressBar progres;
	}

	/**
	 * getKolumnStoryHolder assigns only page; progressBarStory and fontSizeSeekBar are left null
	 * by it.
	 */
	public static class KolumnStoryHolder {
		public StoryKolumne page;
		public ProgressBar progressBarStory;
		public SeekBar fontSizeSeekBar;
	}

	/**
	 * Groups three BottomStoryItem slots found inside one inflated row; all fields are final and
	 * set once in the constructor.
	 */
	public static class BottomStoryItemHolder {

		public final View view;
		public final BottomStoryItem first;
		public final BottomStoryItem second;
		public final BottomStoryItem third;

		/**
		 * The row must contain views with ids bottomStory1 to bottomStory3; a missing slot passes
		 * null into BottomStoryItem, whose lookup then throws NullPointerException.
		 */
		public BottomStoryItemHolder(View convertView) {
			this.view = convertView;
			first = new BottomStoryItem(
					convertView.findViewById(R.id.bottomStory1));
			second = new BottomStoryItem(
					convertView.findViewById(R.id.bottomStory2));
			third = new BottomStoryItem(
					convertView.findViewById(R.id.bottomStory3));
		}

	}

	public static class BottomStoryItem {

		public final View view;
		public final ImageView storyImage;
		public final TextView storyTitle;

		/**
		 * The lookups search only inside the given slot view, so the same child ids
		 * storyImageBottom and storyTitle can repeat across the three slots of one row.
		 */
		public BottomStoryItem(View view) {
			super();
			this.view = view;
			this.storyImage = (ImageView) view
					.findViewById(R.id.storyImageBottom);
			this.storyTitle = (TextView) view.findViewById(R.id.storyTitle);
		}

	}

	public static StoryItemHolder getStoryItemHolder(View convertView,
			LayoutInflater layoutInflater, View.OnClickListener listener) {
		StoryItemHolder s;
		// The instanceof test also rejects a tag of another holder type, as when one list mixes
		// row kinds; such a view is replaced by a new inflation rather than cast.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof StoryItemHolder)) {
			View v = layoutInflater.inflate(R.layout.story_cat_item, null);
			s = new StoryItemHolder();
			s.storyImage = (ImageView) v.findViewById(R.id.storyImage);
			s.storyTitle = (TextView) v.findViewById(R.id.storyTitle);
			s.categoryName = (TextView) v.findViewById(R.id.categoryName);
			s.shortStoryProgerssBar = (ProgressBar) v
					.findViewById(R.id.ShortStoryProgressBar);
			s.moreNews = (TextView) v.findViewById(R.id.news_more);
			s.progressMore = (ProgressBar) v
					.findViewById(R.id.progressBarNewsMore);
			s.video = (ImageView) v.findViewById(R.id.image_video_mark);
			// Tagging here is what lets the else branch recover this holder from a recycled view
			// on the next call.
			v.setTag(s);
			s.view = v;
			v.setOnClickListener(listener);
			v.setClickable(true);
		} else {
			// A reused row keeps the listener it got when first built; the listener passed on this
			// call is not applied.
			s = (StoryItemHolder) convertView.getTag();
		}

		return s;
	}

	public static StoryVideoItemHolder getStoryVideoItemHolder(View convertView,
			LayoutInflater layoutInflater, View.OnClickListener listener) {
		StoryVideoItemHolder s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof StoryVideoItemHolder)) {
			// Inflates the same layout as getStoryItemHolder; only the holder type in the tag
			// differs.
			View v = layoutInflater.inflate(R.layout.story_cat_item, null);
			s = new StoryVideoItemHolder();
			s.storyImage = (ImageView) v.findViewById(R.id.storyImage);
			s.storyTitle = (TextView) v.findViewById(R.id.storyTitle);
			s.categoryName = (TextView) v.findViewById(R.id.categoryName);
			s.shortStoryProgerssBar = (ProgressBar) v
					.findViewById(R.id.ShortStoryProgressBar);
			s.moreNews = (TextView) v.findViewById(R.id.news_more);
			s.progressMore = (ProgressBar) v
					.findViewById(R.id.progressBarNewsMore);
			s.video = (ImageView) v.findViewById(R.id.image_video_mark);
			v.setTag(s);
			s.view = v;
			v.setOnClickListener(listener);
			v.setClickable(true);
		} else {
			s = (StoryVideoItemHolder) convertView.getTag();
		}

		return s;
	}

	public static BottomStoryItemHolder getBottomStoryItemsHolder(
			View convertView, LayoutInflater layoutInflater,
			View.OnClickListener listener) {
		BottomStoryItemHolder s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof BottomStoryItemHolder)) {
			// No setTag call follows, so the reuse branch is taken only if the caller has tagged
			// the view with this holder.
			View v = layoutInflater.inflate(R.layout.bottom_story_items, null);
			s = new BottomStoryItemHolder(v);
			// The listener goes on the container, not on the three slots, so one click target
			// covers all of them.
			s.view.setOnClickListener(listener);
		} else {
			s = (BottomStoryItemHolder) convertView.getTag();
		}

		return s;
	}

	public static BottomStoryItem getBottomStoryItemHolder(View convertView,
			LayoutInflater layoutInflater) {
		BottomStoryItem s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof BottomStoryItem)) {
			// As in getBottomStoryItemsHolder, no tag is set here, and no click listener is
			// attached.
			View v = layoutInflater.inflate(R.layout.bottom_story_one_item,
					null);
			s = new BottomStoryItem(v);
		} else {
			s = (BottomStoryItem) convertView.getTag();
		}

		return s;
	}

	public static CommentHolder getCommentHolder(View convertView,
			LayoutInflater layoutInflater, View.OnClickListener listenerButtonAnswer) {
		CommentHolder s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof CommentHolder)) {
			View v = layoutInflater.inflate(R.layout.comment, null);
			s = new CommentHolder();
			s.commentAutorName = (TextView) v
					.findViewById(R.id.commentAutorName);
			s.commentDate = (TextView) v.findViewById(R.id.commentDate);
			s.commentContent = (TextView) v.findViewById(R.id.commentContent);
			s.buttonPlus = (ImageButton) v.findViewById(R.id.buttonPlus);
			s.buttonMinus = (ImageButton) v.findViewById(R.id.buttonMinus);
			s.buttonAnswer = (Button) v.findViewById(R.id.buttonAnswer);
			s.comment_number_plus = (TextView) v
					.findViewById(R.id.comment_number_plus);
			s.comment_number_minus = (TextView) v
					.findViewById(R.id.comment_number_minus);
			s.platformIcon = (ImageView) v.findViewById(R.id.platform_icon);
			// Only the answer button gets a listener; the plus and minus buttons and the row
			// itself get none here, and a reused row keeps its first listener.
			s.buttonAnswer.setOnClickListener(listenerButtonAnswer);
			v.setTag(s);
			s.view = v;
		} else {
			s = (CommentHolder) convertView.getTag();
		}

		return s;
	}

	/**
	 * Always inflates a new page, with no reuse; the root of R.layout.page must be a
	 * StoryLoayoutContainer or the cast throws ClassCastException.
	 */
	public static StoryHolder getStoryHolder(LayoutInflater layoutInflater) {
		StoryHolder s;
		s = new StoryHolder();

		s.page = (StoryLoayoutContainer) layoutInflater.inflate(R.layout.page,
				null);
		s.progressBarStory = (ProgressBar) s.page
				.findViewById(R.id.progressBarStory);
		s.imageViewAddComments = (ImageView) s.page
				.findViewById(R.id.imageViewAddComment);
		s.linearLayoutViewComments = (LinearLayout) s.page
				.findViewById(R.id.linearLayoutViewComments);
		return s;
	}

	public static KolumnStoryHolder getKolumnStoryHolder(
			LayoutInflater layoutInflater) {
		KolumnStoryHolder s;
		s = new KolumnStoryHolder();

		// Casts the root of the same page layout to StoryKolumne; a root of any other type throws
		// ClassCastException.
		s.page = (StoryKolumne) layoutInflater.inflate(R.layout.page, null);
		return s;
	}

	/**
	 * Takes no convertView, so every call inflates and looks up the row anew; any reuse is left to
	 * the caller.
	 */
	public static KolumnHolder getKolumnHolder(LayoutInflater layoutInflater) {
		KolumnHolder k = new KolumnHolder();

		k.view = layoutInflater.inflate(R.layout.sadrzaj_liste_kolumnisti, null);
		k.slika_kolumniste = ((ImageView) k.view
				.findViewById(R.id.slika_kolumniste));
		k.naziv_kolumne = ((TextView) k.view.findViewById(R.id.naslov_kolumne));
		k.ime_kolumniste = ((TextView) k.view.findViewById(R.id.ime_kolumniste));
		k.progres = (ProgressBar) k.view.findViewById(R.id.progress_kolumne);
		return k;
	}

	public static KolumnDetaljiHolder getKolumnDetaljiHolder(
			LayoutInflater layoutInflater) {
		// datumKolumne is not assigned here and stays null.
		KolumnDetaljiHolder k = new KolumnDetaljiHolder();

		k.view = layoutInflater.inflate(R.layout.kolumne, null);
		k.nazivKolumne = ((TextView) k.view
				.findViewById(R.id.kolumna_naziv_kolumne));
		k.progres = (ProgressBar) k.view.findViewById(R.id.progress_load_more);
		return k;
	}

	public static void setHeader(MondoHeaderChuser he) {

		// A null fragment fails every instanceof test below, so the header is left as it is.
		SherlockFragment fr = he.getMondoFragment();

		// Each of the six independent checks does the same work: it reaches the action bar's
		// custom view, finds the RelativeLayout with id header and sets its background to he's
		// resource. The action bar needs a custom view containing that id, or the chain throws
		// NullPointerException. Fragment types outside these six leave the header unchanged.
		if (fr instanceof CategoryPageFragment) {
			RelativeLayout im = (RelativeLayout) fr.getSherlockActivity()
					.getSupportActionBar().getCustomView()
					.findViewById(R.id.header);
			im.setBackgroundResource(he.getImageHeaderResource());

		}
		if (fr instanceof ProfilesFragment) {
			RelativeLayout im = (RelativeLayout) fr.getSherlockActivity()
					.getSupportActionBar().getCustomView()
					.findViewById(R.id.header);
			im.setBackgroundResource(he.getImageHeaderResource());
		}
		if (fr instanceof CategoryPageKolumneFragment) {
			RelativeLayout im = (RelativeLayout) fr.getSherlockActivity()
					.getSupportActionBar().getCustomView()
					.findViewById(R.id.header);
			im.setBackgroundResource(he.getImageHeaderResource());
		}
		if (fr instanceof StoryPageFragment) {
			RelativeLayout im = (RelativeLayout) fr.getSherlockActivity()
					.getSupportActionBar().getCustomView()
					.findViewById(R.id.header);
			im.setBackgroundResource(he.getImageHeaderResource());
		}
		if (fr instanceof IndexPageFragment) {
			RelativeLayout im = (RelativeLayout) fr.getSherlockActivity()
					.getSupportActionBar().getCustomView()
					.findViewById(R.id.header);
			im.setBackgroundResource(he.getImageHeaderResource());
		}
		if (fr instanceof FragmentSearch) {
			RelativeLayout im = (RelativeLayout) fr.getSherlockActivity()
					.getSupportActionBar().getCustomView()
					.findViewById(R.id.header);
			im.setBackgroundResource(he.getImageHeaderResource());
		}

	}

	public static SearchItemHolder getSearchItemHolder(View convertView,
			LayoutInflater layoutInflater, View.OnClickListener listener) {
		SearchItemHolder s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof SearchItemHolder)) {
			// Unlike the story rows, this row has no storyImage; it gets text fields for title,
			// category, date and the video and photo marks.
			View v = layoutInflater.inflate(R.layout.mondo_search_list_items,
					null);
			s = new SearchItemHolder();

			s.searchNaslov = (TextView) v
					.findViewById(R.id.search_field_naslov);
			s.searchKategorija = (TextView) v
					.findViewById(R.id.search_field_kategorija);
			s.searchDatum = (TextView) v.findViewById(R.id.search_field_datum);
			s.searchVideo = (TextView) v.findViewById(R.id.search_field_video);
			s.searchFoto = (TextView) v.findViewById(R.id.search_field_foto);

			s.moreNews = (TextView) v.findViewById(R.id.news_more);
			s.progress = (ProgressBar) v
					.findViewById(R.id.progressBarSearchMore);
			v.setTag(s);
			s.view = v;
			// The listener is attached only when the row is first built; recycled rows keep the
			// original one.
			v.setOnClickListener(listener);
			v.setClickable(true);
		} else {
			s = (SearchItemHolder) convertView.getTag();
		}

		return s;
	}

	/****************************** E List View *********************************/

	public static class EListViewHolder {
		public View view;
		/**
		 * Package-private, so only code in wm.mondo.lybrary can read text and
		 * listViewExpandableItem.
		 */
		TextView text;
		public ImageView expandableToggleButton;
		ListView listViewExpandableItem;
	}

	public static class ItemViewHolder {
		public View view;
		/**
		 * Package-private like the fields above; set to the itemText view by getItemViewHolder.
		 */
		TextView subcategory;
	}

	public static EListViewHolder getEListViewHolder(View convertView,
			LayoutInflater layoutInflater) {
		EListViewHolder s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof EListViewHolder)) {
			View v = layoutInflater.inflate(
					R.layout.left_menu_category_list_item, null);
			s = new EListViewHolder();
			s.text = (TextView) v.findViewById(R.id.text);
			s.expandableToggleButton = (ImageView) v
					.findViewById(R.id.expandable_toggle_button);
			// The nested ListView is found once and kept in the holder, so recycled rows keep the
			// same inner list instance.
			s.listViewExpandableItem = (ListView) v
					.findViewById(R.id.listViewExpandableItem);
			v.setTag(s);
			s.view = v;
		} else {
			s = (EListViewHolder) convertView.getTag();
		}

		return s;
	}

	public static ItemViewHolder getItemViewHolder(View convertView,
			LayoutInflater layoutInflater) {
		ItemViewHolder s;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ItemViewHolder)) {
			View v = layoutInflater.inflate(
					R.layout.left_menu_subcategory_list_item, null);
			s = new ItemViewHolder();
			s.subcategory = (TextView) v.findViewById(R.id.itemText);
			v.setTag(s);
			s.view = v;
		} else {
			s = (ItemViewHolder) convertView.getTag();
		}

		return s;
	}

	/**
	 * menuItemNaslov must be non-null or the first comparison throws NullPointerException; subItem
	 * is read only when the menu title is Naslovna, so it may be null for any other title.
	 */
	public static String getHeaderColor(String menuItemNaslov, String subItem) {
		// Top-level titles are matched first, ignoring case, so getHeaderColor("SPORT", null)
		// returns "#5dbd1b" without touching subItem.
		if (menuItemNaslov.equalsIgnoreCase("Info")) {
			return "#3191c7";
		} else if (menuItemNaslov.equalsIgnoreCase("Sport")) {
			return "#5dbd1b";
		} else if (menuItemNaslov.equalsIgnoreCase("Zabava")) {
			return "#fe00a7";
		} else if (menuItemNaslov.equalsIgnoreCase("Magazin")) {
			return "#b902f5";
		} else if (menuItemNaslov.equalsIgnoreCase("Mob&IT")) {
			return "#1340c9";
		}

		// For Naslovna the color comes from the group the subItem belongs to, and each group
		// returns the same string as its top-level title; e.g. ("naslovna", "FUDBAL") returns the
		// Sport value "#5dbd1b". Matching ignores case but not spacing, so "ExYu" is not matched
		// by the "Ex Yu" entry.
		if (menuItemNaslov.equalsIgnoreCase("Naslovna")) {

			if (subItem.equalsIgnoreCase("Info")
					|| subItem.equalsIgnoreCase("Srbija")
					|| subItem.equalsIgnoreCase("Svet")
					|| subItem.equalsIgnoreCase("Ex Yu")
					|| subItem.equalsIgnoreCase("Ekonomija")
					|| subItem.equalsIgnoreCase("Crna hronika")
					|| subItem.equalsIgnoreCase("Društvo")
					|| subItem.equalsIgnoreCase("Press izbor")) {
				return "#3191c7";
			} else if (subItem.equalsIgnoreCase("Sport")
					|| subItem.equalsIgnoreCase("Fudbal")
					|| subItem.equalsIgnoreCase("Košarka")
					|| subItem.equalsIgnoreCase("Tenis")
					|| subItem.equalsIgnoreCase("Ostali sportovi")
					|| subItem.equalsIgnoreCase("Fantasy")) {
				return "#5dbd1b";
			} else if (subItem.equalsIgnoreCase("Zabava")
					|| subItem.equalsIgnoreCase("Zvezde i tračevi")
					|| subItem.equalsIgnoreCase("Muzika")
					|| subItem.equalsIgnoreCase("Film")
					|| subItem.equalsIgnoreCase("Kultura")
					|| subItem.equalsIgnoreCase("Tv")
					|| subItem.equalsIgnoreCase("Ludi svet")) {
				return "#fe00a7";
			} else if (subItem.equalsIgnoreCase("Magazin")
					|| subItem.equalsIgnoreCase("Seks i ljubav")
					|| subItem.equalsIgnoreCase("Lifestyle")
					|| subItem.equalsIgnoreCase("Porodica")
					|| subItem.equalsIgnoreCase("Travel")
					|| subItem.equalsIgnoreCase("Zdravlje")
					|| subItem.equalsIgnoreCase("Horoskop")
					|| subItem.equalsIgnoreCase("Recepti")) {
				return "#b902f5";
			} else if (subItem.equalsIgnoreCase("Mob&IT")
					|| subItem.equalsIgnoreCase("Vesti")
					|| subItem.equalsIgnoreCase("Aplikacije")
					|| subItem.equalsIgnoreCase("Recenzije")
					|| subItem.equalsIgnoreCase("Tips and tricks")
					|| subItem.equalsIgnoreCase("Igrice")
					|| subItem.equalsIgnoreCase("Telekom Srbija vesti")) {
				return "#1340c9";
			}
		} else {
			// Any title that is neither a top-level one nor Naslovna, e.g. ("Kolumne", null), gets
			// this fixed value.
			return "#DF910A";
		}

		// Reached only for Naslovna with an unlisted subItem, which then gets the same value as
		// Info.
		return "#3191c7";
	}
}
