/*
 * Left-menu entry view whose label, icon, color bar and target page come from XML attributes read
 * in init. onFinishInflate fills the inflated child views with them. A click hides the soft
 * keyboard and then hands a page request to the shared PageManager. Only the two constructors that
 * take an AttributeSet run init, so an item built from code alone has no click listener, no page,
 * and a hidden icon and color bar.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageName;
import wm.mondo.lybrary.datamodel.PageRequestAnkete;
import wm.mondo.lybrary.datamodel.PageRequestFoto;
import wm.mondo.lybrary.datamodel.PageRequestIndex;
import wm.mondo.lybrary.datamodel.PageRequestInfo;
import wm.mondo.lybrary.datamodel.PageRequestMagazin;
import wm.mondo.lybrary.datamodel.PageRequestMobIT;
import wm.mondo.lybrary.datamodel.PageRequestProfili;
import wm.mondo.lybrary.datamodel.PageRequestSport;
import wm.mondo.lybrary.datamodel.PageRequestTelekom;
import wm.mondo.lybrary.datamodel.PageRequestTopListe;
import wm.mondo.lybrary.datamodel.PageRequestVideo;
import wm.mondo.lybrary.datamodel.PageRequestVremenskaPrognoza;
import wm.mondo.lybrary.datamodel.PageRequestZabava;

public class LeftMenuItem extends RelativeLayout implements View.OnClickListener {

	/**
	 * Used in onClick to start the external-link activity; only init sets it.
	 */
	private Context context;
	private String itemLeftText;
	private Drawable itemLeftIcon;
	/**
	 * 0 means no color, because init uses 0 as the default and onFinishInflate hides the bar for
	 * it.
	 */
	private int itemLeftColor;
	/**
	 * Stays null when the page attribute is absent (read as -1), and onClick then does nothing
	 * beyond hiding the keyboard.
	 */
	private PageName page;

	public LeftMenuItem(Context context) {
		super(context);
	}

	public LeftMenuItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context, attributeSet);
	}

	public LeftMenuItem(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init(context, attributeSet);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		setClickable(true);
		setOnClickListener(this);
		// Attributes are resolved through the theme, and the TypedArray must be recycled once
		// read, which happens at the end of init.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.LeftMenuItem, 0, 0);

		// attribute indices within R.styleable.LeftMenuItem: text, icon, color, page id
		itemLeftText = a.getString(R.styleable.LeftMenuItem_itemLeftText);
		itemLeftIcon = a.getDrawable(R.styleable.LeftMenuItem_itemLeftIcon);
		itemLeftColor = a.getColor(R.styleable.LeftMenuItem_itemLeftColor, 0);
		// -1 marks a missing attribute; any other integer is mapped through PageName.getEnumForID.
		int id = a.getInt(R.styleable.LeftMenuItem_itemLeftPage, -1);
		if (id != -1)
			page = PageName.getEnumForID(id);

		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		// This runs after the child views are inflated, so the lookups below assume the layout
		// holds leftLabelText, leftImageView and leftVerticalColor; if one is missing, the lookup
		// returns null and the call after it throws.
		super.onFinishInflate();

		TextView labelText = (TextView) findViewById(R.id.leftLabelText);
		labelText.setText(itemLeftText);
		ImageView img = ((ImageView) findViewById(R.id.leftImageView));
		if (itemLeftIcon != null)
			img.setImageDrawable(itemLeftIcon);
		else
			img.setVisibility(View.GONE);

		View verticalColor = findViewById(R.id.leftVerticalColor);
		// A color value of exactly 0 cannot be told apart from an unset attribute here, so it
		// hides the bar instead of painting it.
		if (itemLeftColor != 0) {
			verticalColor.setBackgroundColor(itemLeftColor);

		} else
			verticalColor.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed on every click, before the null-page check, so even items with
		// no page close it.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (page == null)
			return;
		// Each page case looks up its menu item by a fixed title and wraps it in the matching
		// request type; pages without a case fall to default and are ignored.
		switch (page) {
		case FOTO:
			PageManager.getPageManager().requestPage(
					new PageRequestFoto(PageManager.getPageManager()
							.getMenuItem("Foto")));
			break;

		case TOURIST:
			Log.e("", "lkasdjflakjdflkajdlfka");
			PageManager.getPageManager().requestPage(
					new PageRequestVideo(PageManager.getPageManager()
							.getMenuItem("Turist INFO")));
			break;
		case VIDEO:
			PageManager.getPageManager().requestPage(
					new PageRequestVideo(PageManager.getPageManager()
							.getMenuItem("Video")));
			break;

		case TOP_LISTE:
			PageManager.getPageManager().requestPage(
					new PageRequestTopListe(PageManager.getPageManager()
							.getMenuItem("Top Liste")));
			break;
		case VREMENSKA_PROGNOZA:
			// The weather request is built without a menu item.
			PageManager.getPageManager().requestPage(
					new PageRequestVremenskaPrognoza(null));
			break;
		case ANKETE:

			PageManager.getPageManager().requestPage(
					new PageRequestAnkete(PageManager.getPageManager()
							.getMenuItem("Ankete")));
			break;
		case INFO:
			PageManager.getPageManager().requestPage(
					new PageRequestInfo(PageManager.getPageManager()
							.getMenuItem("Info")));
			break;
		case M_MARKET:
			// Opens the link in whatever activity handles ACTION_VIEW, through the stored context
			// instead of the PageManager.
			Uri uri = Uri.parse("http://market.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			break;
		case MAGAZIN:
			PageManager.getPageManager().requestPage(
					new PageRequestMagazin(PageManager.getPageManager()
							.getMenuItem("Magazin")));
			break;
		case NASLOVNA:
			PageManager.getPageManager().requestPage(
					new PageRequestIndex());
			break;
		case IT_MOB:
			PageManager.getPageManager().requestPage(
					new PageRequestMobIT(PageManager.getPageManager()
							.getMenuItem("Mob&IT")));
			break;
		case PROFILI:
			PageManager.getPageManager().requestPage(
					new PageRequestProfili(PageManager.getPageManager()
							.getMenuItem("Profili")));
			break;
		case SPORT:
			PageManager.getPageManager().requestPage(
					new PageRequestSport(PageManager.getPageManager()
							.getMenuItem("Sport")));
			break;
		case TELEKOM_SRBIJA_VESTI:
			PageManager.getPageManager().requestPage(
					new PageRequestTelekom(PageManager.getPageManager()
							.getMenuItem("m:tel")));
			break;
		case ZABAVA:
			PageManager.getPageManager().requestPage(
					new PageRequestZabava(PageManager.getPageManager()
							.getMenuItem("Zabava")));
			break;
		default:
			break;
		}
	}
}
