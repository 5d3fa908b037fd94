/*
 * Hosts ImagePagerFragment under a toolbar. It reads the album id, title, header colours and start
 * position from the launching intent's extras, and checks that App.mStorage holds that album. If
 * so, it styles the toolbar as the support action bar and places the fragment in R.id.content,
 * passing the same extras as arguments. If the album is not in storage, the activity finishes
 * straight away without setting a layout.
 */
package com.dralevan.view.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.vo.AlbumItemObject;

public class ImagePagerActivity extends AppCompatActivity {

    ActionBar abar;
    TextView actionbarTextview;
    private String fragmentTitle;
    private int mPos;
    private AlbumItemObject albumItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position defaults to 0 when the "Album Pos" extra is absent.
        mPos = getIntent().getIntExtra("Album Pos",0);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras returns null otherwise, and this call then
        // throws NullPointerException.
        String albumListId = extras.getString("albumListId");

        if (App.mStorage != null && App.mStorage.AlbumObjectList != null) {
            if (App.mStorage.getAlbumObject(albumListId) != null) {
                albumItem = App.mStorage.getAlbumObject(albumListId);
                fragmentTitle = extras.getString("fragmentTitle");
                // Missing colour extras read as 0.
                int headerFontColor = extras.getInt("Header_Font");
                int headerColor = extras.getInt("Header");
                setContentView(R.layout.toolbarcontent);
                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
                TextView titleText = (TextView)toolbar.findViewById(R.id.toolbar_title);
                this.setSupportActionBar(toolbar);
                titleText.setText(fragmentTitle);
                titleText.setTextColor(headerFontColor);
                titleText.setTypeface(App.ContentFont);
                toolbar.setBackgroundColor(headerColor);
                ActionBar actionBar = getSupportActionBar();
                // Same choice as in the toolbar fragment: one app ID gets stat_back and all others
                // get left, both scaled by 0.6.
                switch (Util.getRealAppID(this)){
                    case "com.zenbetix.sports.reformabit":
                        actionBar.setHomeAsUpIndicator(Util.resizeImage(getResources(),R.drawable.stat_back,0.6f,0.6f));
                        break;
                    default:
                        actionBar.setHomeAsUpIndicator(Util.resizeImage(getResources(),R.drawable.left,0.6f,0.6f));
                }

                // The action bar title is hidden because the custom TextView shows it. The up
                // arrow is enabled so that tapping home reaches onOptionsItemSelected.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(false);

                Fragment fragment;
                String tag = ImagePagerFragment.class.getSimpleName();
                // An existing fragment under the class-name tag, such as one restored after
                // recreation, is reused rather than duplicated. Only a newly made fragment
                // receives the intent extras as arguments.
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new ImagePagerFragment();
                    fragment.setArguments(getIntent().getExtras());
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).commit();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home is handled as a back press.
                onBackPressed();
                return true;
            }
        }
        // Every item is reported as handled, not just home.
        return true;
    }

    /**
     * Decodes a drawable resource and scales it by w and h through a matrix; for example, a 100x80
     * bitmap with 0.6 and 0.6 becomes a 60x48 bitmap, wrapped in a BitmapDrawable.
     */
    public Drawable resizeImage(int image, float w, float h){
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), image);
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(w, h);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,width, height, matrix, true);
        return new BitmapDrawable(getResources(), resizedBitmap);
    }

}
