/*
 * Pages through one album's pictures with zoomable PhotoViews. onCreate looks up the album in
 * App.mStorage by the albumListId argument, and onCreateView inflates the pager layout and keeps
 * its root. onActivityCreated then attaches the adapter and jumps to the start page once both are
 * available. ImageAdapter creates each page on demand, loading the image with Picasso and fading
 * it in.
 */
package com.dralevan.view.album;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.vo.AlbumItemObject;
import com.squareup.picasso.Callback;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerFragment extends Fragment {

    PhotoViewAttacher mAttacher;
    private AlbumItemObject albumItem;
    private View rootView;
    public final static int INDEX = 2;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the album was not found, the pager gets no adapter and shows nothing.
        if(albumItem != null){
            HackyViewPager pager = (HackyViewPager) rootView.findViewById(R.id.pager);
            pager.setAdapter(new ImageAdapter(getActivity()));
            // The start page is read from this argument key and defaults to 0 when absent. The
            // host activity passes its intent extras as arguments, so the key must be among those
            // extras.
            pager.setCurrentItem(getArguments().getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate; ImagePagerActivity sets them on every new
        // instance.
        String albumListId = getArguments().getString("albumListId");

        if (App.mStorage != null && App.mStorage.AlbumObjectList != null) {
            albumItem = App.mStorage.getAlbumObject(albumListId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
        return rootView;
    }

    /**
     * Reads albumItem from the enclosing fragment, so it is created only after albumItem was found
     * to be non-null.
     */
    private class ImageAdapter extends PagerAdapter {

        final FragmentActivity activity;

        public ImageAdapter(FragmentActivity _activity) {
            this.activity = _activity;
        }

        @Override
        public int getCount() {

            // The page count is the album's picture count.
            return albumItem.getlength();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final PhotoView photoView = new PhotoView(view.getContext());
            // The loading drawable is shown while the image loads and again if loading fails.
            App.picasso.load(albumItem.getpicture(position))//
                    .error(R.drawable.loading)//
                    .placeholder(R.drawable.loading)
                    .into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // On success the view fades from transparent to opaque over 800 ms.
                            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(photoView, View.ALPHA, 0f, 1f);
                            fadeAnim.setDuration(800);
                            fadeAnim.start();
                        }
                        @Override
                        public void onError() {

                        }
                    });
            // The PhotoView fills the container and is itself the page key returned, which lets
            // isViewFromObject and destroyItem match it.
            view.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is kept; restoreState ignores its input.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

}
