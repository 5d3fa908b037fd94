/*
 * Shows the locations of one content entry as a list and opens a detail view for a tapped row. The
 * caller sets a navigation position with setPosition and a title value with setInfo before the
 * fragment is shown, and both are kept across recreation through the saved-state bundle. onCreate
 * opens the shared preferences and onCreateView inflates the ListView. onActivityCreated then
 * resolves the content entry from the App globals and attaches the adapter. A row tap builds a
 * LocationItemView from the same content, row position and translated title, and hands it to the
 * host activity through ChangeFragmentCallBack.
 */
package com.dralevan.view.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NavigationObject;
import com.dralevan.vo.ThemeObject;

public class LocationListView extends BaseFragment {
	private SharedPreferences sharedPrefs;
	private LabelObject appLabel;
	private ThemeObject apptheme;
	private ContentObject appContent;
	private NavigationObject appnavigation;
	private ContentObject.content mContent;
	private String TAG = "LocationListView";
	/**
	 * -1 means no position was given, and onActivityCreated then skips all setup, leaving the list
	 * without an adapter or click handler.
	 */
	private int mPos = -1;
	private ListView listView = null;

	/**
	 * Not shown directly: it is passed to appLabel.getLabel as the lookup value for the detail
	 * view's title.
	 */
	private String fragmentTitle;

	// Callback
  private ChangeFragmentCallBack mChangeFragmentCallBack;
  @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

		// The restored values replace the setter values, because a recreated fragment is a new
		// instance whose fields start at their defaults.
		if (savedInstanceState != null) { 
			mPos = savedInstanceState.getInt("mPos");
      fragmentTitle = savedInstanceState.getString("fragmentTitle");
		}

    // The hosting activity must implement ChangeFragmentCallBack, or this cast throws
    // ClassCastException.
    mChangeFragmentCallBack = (ChangeFragmentCallBack) getActivity();

    if (mPos != -1) {

			apptheme=App.APPTHEME;
			appLabel=App.APPLabel;
			appContent=App.APPContent;
			appnavigation=App.APPNAVIGATION;

			// The navigation entry at mPos selects the content entry. mContent must be set before
			// the adapter is attached because getCount and getView read it.
			mContent = appContent.getcontent(appnavigation.getcontent(mPos));

			// Setup list view
      listView.setAdapter(new ListAdapter());
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

					// Guards against a tap that arrives after the fragment has been detached from
					// its activity.
					if (getActivity() != null && mChangeFragmentCallBack != null) {
	            LocationItemView locationItemView = new LocationItemView();
	            locationItemView.setPosition(position);
	            locationItemView.setInfo(mContent);
	            // The language is read from the preferences on every tap, so a language change is
	            // picked up without rebuilding the list.
	            locationItemView.setFragmentTitle(appLabel.getLabel(Util.checkLanguage(sharedPrefs), fragmentTitle));
							Util.Log("Location_fragmentTitle",appLabel.getLabel(Util.checkLanguage(sharedPrefs), fragmentTitle ));
							// Send callback
	            mChangeFragmentCallBack.changeFragment(true, locationItemView, 0);
						}
        }

      });
    }
  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name comes from R.string.KEY. These preferences hold the language setting that
		// Util.checkLanguage reads for every label lookup.
		sharedPrefs = getActivity().getSharedPreferences(
				getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The root of contact_list must be a ListView for this cast to succeed. attachToRoot is
		// false because the fragment framework adds the returned view itself.
		listView = (ListView) inflater.inflate(
        R.layout.contact_list, container, false);
		listView.setBackgroundResource(android.R.color.white);

		return listView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Written so that the restore branch in onActivityCreated can rebuild the same list after
		// recreation.
		outState.putInt("mPos", mPos);
    outState.putString("fragmentTitle", fragmentTitle);
	}

	/**
	 * Set title header for fragment
	 * 
	 */
  public void setInfo(String fragmentTitle) {
    this.fragmentTitle = fragmentTitle;
  }

  /**
   * Index into the App navigation object; it must be set before the fragment reaches
   * onActivityCreated for the list to be filled.
   */
  public void setPosition(int position) {
    this.mPos = position;
  }

  /**
   * Custom ListAdapter
   * 
   */
  private class ListAdapter extends BaseAdapter {

    /**
     * One row per entry in the content's location list, and the row index also serves as the
     * location index.
     */
    @Override
    public int getCount() {
      return mContent.getLocation().size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      // The row id is the row position, the same index used to look up the location.
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      // A recycled row is reused as is, and only a missing one is inflated. Every field below is
      // overwritten, so no stale text remains.
      if (view == null) {
        view = getActivity().getLayoutInflater().inflate(
            R.layout.location_row, parent, false);
      }
			
      // Retrieve content
      String addressname = mContent.getLocationItem(position,
          ContentObject.addressname);
      String address1 = mContent.getLocationItem(position,
          ContentObject.address1);
      String phoneNumber = mContent.getLocationItem(position,
          ContentObject.phoneNumber);

      TextView titleText = (TextView) view.findViewById(R.id.row_title);
      TextView titleText1 = (TextView) view.findViewById(R.id.row_title1);
      TextView titleText2 = (TextView) view.findViewById(R.id.row_title2);
		   titleText.setTypeface(App.ContentFont);
       titleText1.setTypeface(App.ContentFont);
	     titleText2.setTypeface(App.ContentFont);
			
	    titleText.setTextColor(apptheme.getColor("Font_main"));
	    titleText1.setTextColor(apptheme.getColor("Font_main"));
		  titleText2.setTextColor(apptheme.getColor("Location_List_Tel"));
      // The name and first address line go through label translation for the current language,
      // while the phone number is shown as stored.
      titleText.setText(appLabel.getLabel(Util.checkLanguage(sharedPrefs), addressname));
      titleText1.setText(appLabel.getLabel(Util.checkLanguage(sharedPrefs), address1));
      titleText2.setText(phoneNumber);

			ImageView icon=(ImageView) view.findViewById(R.id.row_icon);
			// Every row gets the same pin icon.
			icon.setImageResource(R.drawable.location_pin_g);

      return view;
    }
  };
}
