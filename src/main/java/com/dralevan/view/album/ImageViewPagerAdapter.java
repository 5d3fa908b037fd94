/*
 * Pages through a product's images, using one inflated pager_item layout per page. Each page shows
 * the loading drawable, loads the URL at its index with Picasso, fades the image in on success,
 * and opens Util.imageDialog with that URL on tap. The height and width constructor arguments are
 * not stored.
 */
package com.dralevan.view.album;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.vo.ProductObject;
import com.squareup.picasso.Callback;

public class ImageViewPagerAdapter extends PagerAdapter {

    private final Activity mContext;
    private final ProductObject.Product product;

    public ImageViewPagerAdapter(Activity context, ProductObject.Product data, int height, int width) {
        this.mContext = context;
        product = data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects pager_item's root to be a LinearLayout; a different root type would
        // throw ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // The page count is the size of the product's image list, read on each call.
        return product.getImage().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewItem = inflater.inflate(R.layout.pager_item, container, false);
        final ImageView imageView = (ImageView) viewItem.findViewById(R.id.img_pager_item);
        // The placeholder is set directly on the view, and Picasso's error image is the same
        // loading drawable.
        imageView.setImageResource(R.drawable.loading);
        App.picasso
                .load(product.getImage().get(position))//
                .error(R.drawable.loading)//
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(
                                imageView, View.ALPHA, 0f, 1f);
                        fadeAnim.setDuration(800);
                        fadeAnim.start();
                    }

                    @Override
                    public void onError() {

                    }
                });
        // position is final, so each page's listener opens the image at its own index.
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Util.imageDialog(mContext, product.getImage().get(position));
            }
        });
        // The inflated root, not the ImageView, is added and returned, so it is the page key
        // compared in isViewFromObject and removed in destroyItem.
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
