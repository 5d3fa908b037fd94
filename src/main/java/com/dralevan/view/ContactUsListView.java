/*
 * Shows the contact entries for one navigation position, and opens an external app, the dialer or
 * an in-app web page when an entry is tapped. The position comes from setPosition or from the
 * saved state under "mPos". While it is still -1, onActivityCreated does no setup and the list
 * stays empty. onCreateView must run first, because onActivityCreated fills the ListView it
 * inflated. The content key for the position feeds both the adapter's rows and the tapped row's
 * action lookup, and both use the same row index.
 */
package com.dralevan.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.web.InsideWebView;
import com.dralevan.vo.ActionObject;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.LanguageObject;
import com.dralevan.vo.NavigationObject;
import com.dralevan.vo.ThemeObject;

import java.util.List;

public class ContactUsListView extends BaseFragment {
    private String TAG = "ContactUsListView";
    private ThemeObject apptheme;
    private LabelObject appLabel;
    private LanguageObject applanguage;
    private ActionObject APPACTION;
    private ContentObject appContent;
    private NavigationObject APPNAVIGATION;
    private ListView gv = null;
    /**
     * -1 means no position. onActivityCreated then skips all setup.
     */
    private int mPos = -1;
    /**
     * Key into the content data, resolved from the navigation entry at mPos. The adapter and the
     * click listener both read it.
     */
    String content;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Restores only while the field is still -1, so a value already given through setPosition
        // takes priority over the saved one.
        if (savedInstanceState != null && mPos == -1) {
            mPos = savedInstanceState.getInt("mPos");
        }
        if (mPos != -1) {
            // Copies of App's global objects. The adapter and listener read these fields, so they
            // must be set before the adapter is attached.
            apptheme = App.APPTHEME;
            appLabel = App.APPLabel;
            applanguage = App.APPLANGUAGE;
            APPACTION = App.APPACTION;
            appContent = App.APPContent;
            APPNAVIGATION = App.APPNAVIGATION;
            content = APPNAVIGATION.getcontent(mPos);
            gv.setAdapter(new ListAdapter());
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // A click can arrive after the fragment has been detached. Every branch below
                    // needs the activity, so nothing happens then.
                    if (getActivity() != null) {

                        // Row index i maps to the same entry whose icon and label the adapter
                        // showed at that position.
                        String action = appContent.getaction(content, i);

                        // The action type picks the handler. A type not listed here does nothing.
                        switch (APPACTION.gettype(action)) {

                            case "facebookClient":
                                final String facebookUrl = APPACTION.getvalue(action);
                                final Uri uri = Uri.parse(facebookUrl);
                                // Try the Facebook app first, fall back to the browser
                                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href="+uri));
                                facebookIntent.setPackage("com.facebook.katana");
                                try {
                                    startActivity(facebookIntent);
                                } catch (ActivityNotFoundException e) {
                                    Intent weblink = new Intent();
                                    weblink.setAction(Intent.ACTION_VIEW);
                                    weblink.setData(Uri.parse(facebookUrl));
                                    startActivity(weblink);
                                }
                                break;

                            case "defaultEmailClient":
                                final String email = APPACTION.getvalue(action);

                                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                // This MIME type limits the chooser to apps that handle email
                                // messages.
                                emailIntent.setType("message/rfc822");
                                // EXTRA_EMAIL takes an array of recipients. Here it holds the one
                                // configured address.
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                                        email
                                });
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject of email");
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body of email");
                                try {
                                    // When no app matches, the catch shows a toast instead.
                                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case "whatsappClient":
                                final String phoneNo = APPACTION.getvalue(action);
                                // An smsto: URI carrying the configured number, sent only to the
                                // WhatsApp package through a chooser with an empty title.
                                final Uri whatsappUri = Uri.parse("smsto:"+phoneNo);
                                final Intent whatsappIntent = new Intent(Intent.ACTION_SENDTO, whatsappUri);
                                whatsappIntent.setPackage("com.whatsapp");
                                startActivity(Intent.createChooser(whatsappIntent,""));
                                break;

                            case "instagramClient":
                                final String instagramUrl = APPACTION.getvalue(action);
                                // Try the Instagram app first, fall back to the browser
                                final Uri instagramUri = Uri.parse(instagramUrl.replaceAll("https://instagram.com/","http://instagram.com/_u/"));
                                final Intent instagramIntent = new Intent(Intent.ACTION_VIEW, instagramUri);
                                instagramIntent.setPackage("com.instagram.android");
                                try {
                                    startActivity(instagramIntent);
                                } catch (ActivityNotFoundException e) {
                                    Intent weblink = new Intent();
                                    weblink.setAction(Intent.ACTION_VIEW);
                                    weblink.setData(Uri.parse(instagramUrl));
                                    startActivity(weblink);
                                }
                                break;

                            case "defaultPhoneClient":
                                final String number = APPACTION.getvalue(action);
                                final Uri dialUri = Uri.parse("tel:" + number);
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call.
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL, dialUri);
                                PackageManager manager = getActivity().getPackageManager();
                                List<ResolveInfo> infos = manager.queryIntentActivities(dialIntent, 0);
                                // Starts the dialer only when at least one activity can handle the
                                // intent. Otherwise the tap silently does nothing.
                                if (infos.size() > 0) {
                                    startActivity(dialIntent);
                                }
                                break;

                            case "webView":
                                final String url = APPACTION.getvalue(action);
                                // Opens the URL inside the app, passing the theme's header font
                                // and header colors to the web fragment.
                                InsideWebView fragment = InsideWebView.newInstance(url, apptheme.getColor("Header_Font"), apptheme.getColor("Header"));
                                // The host activity must implement ChangeFragmentCallBack;
                                // otherwise this cast throws ClassCastException.
                                ChangeFragmentCallBack mInterface = (ChangeFragmentCallBack) getActivity();
                                if (mInterface != null) {
                                    mInterface.changeFragment(true, fragment, 0);
                                }
                                break;

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container. The same view is returned as the fragment's
        // root and kept for onActivityCreated.
        gv = (ListView) inflater.inflate(R.layout.contact_list, container, false);
        gv.setBackgroundResource(android.R.color.white);
        return gv;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position so that onActivityCreated can restore it after recreation.
        outState.putInt("mPos", mPos);
    }

    /**
     * Must be called before the fragment reaches onActivityCreated to take effect. Left at -1, the
     * screen stays blank.
     */
    public void setPosition(int mPos) {
        this.mPos = mPos;
    }

    /**
     * Builds one row per contact entry of the current content. Each row's position is the index
     * passed to the icon, label and action lookups.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Size of the contact-us list, so row positions run from 0 to size minus 1.
            return appContent.getcontent(content).getContactus().size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed. Rows and clicks work from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View row = view;

            // Reuses a recycled row when the list passes one in, and inflates a new row only when
            // it does not.
            if (row == null) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.contact_row, viewGroup, false);
            }

            final ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
            final String uri = appContent.geticonImageUri(content, position);

            Util.Log("uri", uri);

            // The icon string is treated as a drawable resource name in this package.
            // getIdentifier returns 0 when no drawable of that name exists.
            final int imageResource = getResources().getIdentifier(uri, "drawable", getActivity().getPackageName());
            icon.setImageResource(imageResource);

            final TextView title = (TextView) row.findViewById(R.id.row_title);
            title.setText(appContent.gettextLabel(content, position));
            title.setTypeface(App.ContentFont);
            title.setTextColor(apptheme.getColor("Font_main"));

            return row;
        }
    }
}
