/*
 * Builds the side menu. onCreateView wires up the search field and button, then adds each category
 * row from LeftMenuCategoryListAdapter directly into a LinearLayout, each with a toggle that opens
 * its subcategory list. The field starts unfocusable, and the touch listener lets it take focus on
 * a press. Both search paths read the text, hide the keyboard, request a PageRequestSearch page
 * and make the field unfocusable again.
 */
package wm.mondo.lybrary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import wm.mondo.lybrary.LeftMenuCategoryListAdapter;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.R;
import wm.mondo.lybrary.datamodel.PageRequestSearch;

/**
 * Side menu holding a search field, the rows of the app's pages and the server menu's categories.
 * Tapping the button or pressing Done opens a search page.
 */
public class LeftFragment extends SherlockFragment {

	private View view;
	private EditText searchField;
	private ImageView searchButton;
	private String searchData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		view = inflater.inflate(R.layout.menu_page_left, null);
		searchButton = (ImageView) view.findViewById(R.id.image_search);
		searchButton.setOnClickListener(buttonSearch);

		searchField = (EditText) view.findViewById(R.id.left_menu_search);
		// Kept unfocusable so it takes focus, and shows the keyboard, only after a touch; see
		// searchinput.
		searchField.setFocusable(false);
		searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
		searchField.setOnEditorActionListener(new DoneOnEditorActionListener());
		searchField.setOnTouchListener(searchinput);

		LeftMenuCategoryListAdapter categories = new LeftMenuCategoryListAdapter(getActivity());
		LinearLayout categoryRows = (LinearLayout) view.findViewById(R.id.left_menu_categories);
		// Rows come straight from the adapter's getView and are added by hand. A row's toggle is
		// hidden when its subcategory adapter is empty.
		for (int i = 0; i < categories.getCount(); i++) {
			View row = categories.getView(i, null, categoryRows);
			final ListView subcategories = (ListView) row.findViewById(R.id.listViewExpandableItem);
			View toggle = row.findViewById(R.id.expandable_toggle_button);
			toggle.setVisibility(subcategories.getAdapter().isEmpty() ? View.GONE : View.VISIBLE);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSubcategories(subcategories);
				}
			});
			categoryRows.addView(row);
		}
		return view;
	}

	/**
	 * Shows or hides a category's subcategories. Inside the scrolling menu a list would be one row
	 * high, so it is given the height of all its rows.
	 */
	private static void toggleSubcategories(ListView list) {
		if (list.getVisibility() == View.VISIBLE) {
			list.setVisibility(View.GONE);
			return;
		}
		int height = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			// Measured with an UNSPECIFIED spec so each row reports its natural height. Example:
			// three rows of 40 px with a 1 px divider give 3 × 41 = 123.
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight() + list.getDividerHeight();
		}
		list.getLayoutParams().height = height;
		list.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener buttonSearch = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			 InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		     imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
		     // Concatenation turns the Editable into a String; an empty field still opens a search
		     // page.
		     searchData =  "" + searchField.getText();
			
			PageManager.getPageManager().requestPage(new PageRequestSearch(searchData, null));
			searchField.setFocusable(false);
			
		}
	};
	
	/**
	 * Null-checked because it may run before onCreateView has set the field.
	 */
	public void removeFocus(){
		if (searchField != null){
			searchField.setFocusable(false);
		}
	}
	
	View.OnTouchListener searchinput = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press makes the field focusable. Any later event while it already has focus makes
			// it unfocusable and hides the keyboard, so touching a focused field closes the
			// keyboard. Returning false lets the EditText handle the event as well.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// user has touched the screen
				searchField.setFocusable(true);
				searchField.setFocusableInTouchMode(true);
			} else if(
				 event.getAction() != MotionEvent.ACTION_DOWN  && searchField.isFocused())
			{
				searchField.setFocusable(false);
				
				InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			   
			}
			return false;
		}
	};
	
	public class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        boolean handled = false;
	        // Only the Done action is handled and consumed; any other action returns false and
	        // gets the default handling.
	        if (actionId == EditorInfo.IME_ACTION_DONE) { // got "Done"

	        	InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            // Same steps as the search button: read the text, request the search page, drop
	            // focusability.
	            searchData =  "" +searchField.getText();
				PageManager.getPageManager().requestPage(new PageRequestSearch(searchData, null));
				searchField.setFocusable(false);
	            handled = true;
	        }
	        return handled;
	    }
	}
	
}
