/*
 * Shows one album's thumbnails as a grid of square cells, each a third of the stored screen width,
 * and opens a full-screen image pager when a cell is tapped. The constructor builds a single
 * Intent for the pager holding the album position, title, header colours and album list id. Each
 * tap adds the fragment index and the tapped image position to that Intent before starting it.
 * onCreateViewHolder sets the width field that onBindViewHolder passes to Picasso as the target
 * size, so cell size and decoded image size match.
 */
package com.dralevan.Adapter.album;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.view.album.ImagePagerActivity;
import com.dralevan.view.album.ImagePagerFragment;
import com.dralevan.vo.AlbumItemObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AlbumGridAdapter extends RecyclerView.Adapter<AlbumGridAdapter.ViewHolder>{

    private String albumListId;
    final AlbumItemObject albumItem;
    final Activity activity;
    /**
     * One Intent is shared by every cell; each tap overwrites the image position extra, so only
     * the extras written by the latest tap are sent.
     */
    final Intent intent;
    final int mPos;
    private SharedPreferences sharedPrefs;

    private final String fragmentTitle;
    private final ThemeObject appTheme;

    public AlbumGridAdapter(Activity activity, String albumListId, AlbumItemObject albumItem, int mPos, SharedPreferences sharedPrefs, String fragmentTitle, ThemeObject appTheme){
        this.albumListId = albumListId;
        this.albumItem = albumItem;
        this.activity = activity;
        this.mPos = mPos;
        this.sharedPrefs = sharedPrefs;
        this.fragmentTitle = fragmentTitle;
        this.appTheme = appTheme;
        this.intent = new Intent(activity, ImagePagerActivity.class);
        this.intent.putExtra("Album Pos", mPos);
        this.intent.putExtra("fragmentTitle", fragmentTitle);
        this.intent.putExtra("Header_Font", appTheme.getColor("Header_Font"));
        this.intent.putExtra("Header", appTheme.getColor("Header"));
        this.intent.putExtra("albumListId", albumListId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView item_img;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            item_img = (ImageView) itemLayoutView.findViewById(R.id.image);
        }
    }
    /**
     * Set by each onCreateViewHolder call from the screenWidth preference and read in
     * onBindViewHolder as both sides of the Picasso resize.
     */
    int width;
    @Override
    public int getItemCount() {
        // A null album gives an empty grid instead of failing.
        return (albumItem == null) ? 0 : albumItem.getlength();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Cache hits from memory show at once, while disk or network loads also flip in with a 300
        // ms rotation from 90 to 0 degrees around the X axis.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            holder.item_img.setImageBitmap(bitmap);
                if (Picasso.LoadedFrom.MEMORY != from) {
                    ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(holder.item_img, "rotationX", 90f, 0f);
                    mObjectAnimator.setDuration(300);
                    mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mObjectAnimator.start();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.item_img.setImageResource(R.drawable.loading);
            }
        };

        // Keeping the Target as the view's tag holds a strong reference to it for as long as the
        // view lives, so the load's callback still reaches this holder.
        holder.item_img.setTag(target);



        // centerCrop fills the square cell, and onlyScaleDown leaves a source image smaller than
        // width by width at its own size instead of enlarging it.
        App.picasso.load(albumItem.getthumbnail(position)).noFade().resize(width, width).centerCrop().onlyScaleDown().into(target);

        holder.item_img.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Position is the adapter position captured when this cell was bound.
                intent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", ImagePagerFragment.INDEX);
                intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
                if(activity != null) activity.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        View convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_grid_image_edited, parentView, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

        //Fix height size
        width = (int)(sharedPrefs.getInt("screenWidth", 720) * 0.333333);

        // With the default screenWidth of 720, width is (int)(720 * 0.333333) = 239 pixels; with
        // 1080 it is (int)359.99964 = 359.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = width;
        imageView.requestLayout();
        return new ViewHolder(convertView);
    }
}
