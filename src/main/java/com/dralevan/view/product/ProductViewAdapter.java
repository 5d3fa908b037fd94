/*
 * Binds a product list to a RecyclerView in one of four layouts chosen by mode: listview,
 * gridview, feedview or feedviewX. onCreateViewHolder inflates that mode's layout and sizes its
 * image from screen dimensions stored in shared preferences. ViewHolder then looks up the views
 * that layout has, and onBindViewHolder fills in name, price or body text and the image. A tap
 * builds a ProductItemView for the tapped position with the whole list and hands it to the
 * change-fragment callback. mode is read by all three steps, so holders and bindings always follow
 * the current mode.
 */
package com.dralevan.view.product;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ProductObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

public class ProductViewAdapter extends RecyclerView.Adapter<ProductViewAdapter.ViewHolder> {
	/**
	 * Compared against the four mode strings in onCreateViewHolder, ViewHolder and
	 * onBindViewHolder; setmode changes it.
	 */
	private String mode;
	/**
	 * The same list is handed to ProductItemView on a tap, so it can page through the neighbouring
	 * products.
	 */
	private ArrayList<ProductObject.Product> ProductCatList;
	private final Activity activity;
	private final SharedPreferences sharedPrefs;
	private final ChangeFragmentCallBack mChangeFragmentCallBack;
	private final ThemeObject themeObject;
	private final LabelObject labelObject;
	private String fragmentTitle;
	private final int mIndex;
	private final String catId;
	private final String appId;
	private final String apiUrl;
	private int height;
	private int width;
	/**
	 * Overwritten on each non-feedviewX bind with the bound product's currency and used as the
	 * price prefix.
	 */
	private String dollarSign;

	public ProductViewAdapter(String mode, int index, String catId, ArrayList<ProductObject.Product> productCatList, Activity activity, SharedPreferences sharedPrefs,
							  ChangeFragmentCallBack changeFragmentCallBack, ThemeObject themeObject, LabelObject labelObject, String appId, String apiUrl, String fragmentTitle) {
		this.mode = mode;
		ProductCatList = productCatList;
		this.activity = activity;
		mIndex = index;
		this.catId = catId;
		this.sharedPrefs = sharedPrefs;
		mChangeFragmentCallBack = changeFragmentCallBack;
		this.themeObject = themeObject;
		this.labelObject = labelObject;
		this.appId = appId;
		this.apiUrl = apiUrl;
		this.fragmentTitle = fragmentTitle;
	}

	@Override
	public int getItemCount() {
		// The list must be non-null, and its size is the row count.
		return ProductCatList.size();
	}

	// One view type per mode, so after setmode rows get new holders with that mode's views.
	@Override
	public int getItemViewType(int position) {
		return mode.hashCode();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// feedviewX rows show body text and an intro button, and only that button opens the
		// product, not the whole row.
		if (mode.equals("feedviewX")) {
			holder.ProductName.setText(ProductCatList.get(position).getProductName());
			holder.ProductName.setTextColor(themeObject.getColor("Font_main"));
			holder.ProductName.setTypeface(App.ContentFont);

			holder.ProductBody.setText(ProductCatList.get(position).getcontent());
			holder.ProductBody.setTextColor(themeObject.getColor("Font_main"));
			holder.ProductBody.setTypeface(App.ContentFont);

			holder.course_intro.setButtonColor(ContextCompat.getColor(activity, R.color.fbutton_color_reformabit));
			holder.course_intro.setShadowColor(ContextCompat.getColor(activity, R.color.fbutton_shadowcolor_reformabit));

			holder.course_intro.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {

					ProductItemView productItemView = new ProductItemView();
					productItemView.setPosition(position);
					productItemView.setProductCatList(ProductCatList);
					// The title is the label for fragmentTitle in the language currently stored in
					// preferences.
					productItemView.setFragmentTitle(labelObject.getLabel(Util.checkLanguage(activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE)), fragmentTitle));
					// With no callback the tap builds the fragment but shows nothing.
					if (mChangeFragmentCallBack != null)
						mChangeFragmentCallBack.changeFragment(true, productItemView, 0);
				}
			});

			// For a bitmap from the memory cache the image is set and faded in from 0 to 1 over
			// 600 ms. From any other source a 400 ms fade-out starts, the bitmap is set, then a
			// 600 ms fade-in starts on the same alpha property.
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					if (Picasso.LoadedFrom.MEMORY == from) {
						holder.Image.setImageBitmap(bitmap);
						ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.Image, View.ALPHA, 0, 1);
						alpha.setDuration(600);
						alpha.start();

					} else {
						ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.Image, View.ALPHA, 1, 0);
						alpha.setDuration(400);
						alpha.start();

						holder.Image.setImageBitmap(bitmap);

						ObjectAnimator alpha_reverse = ObjectAnimator.ofFloat(holder.Image, View.ALPHA, 0, 1);
						alpha_reverse.setDuration(600);
						alpha_reverse.start();
					}

				}

				@Override
				public void onPrepareLoad(Drawable drawable) {
					// The loading drawable shows until the bitmap arrives.
					holder.Image.setImageResource(R.drawable.loading);
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {
				}
			};

			// Keep a strong reference to the target so it is not garbage collected before loading
			holder.Image.setTag(target);
			// Only the first image URL is shown, so each product needs at least one. noFade leaves
			// all animation to the target.
			App.picasso.load(ProductCatList.get(position).getImage().get(0)).noFade().into(target);

		} else {
			dollarSign = ProductCatList.get(position).getcurrency();
			holder.ProductName.setText(ProductCatList.get(position).getProductName());
			holder.ProductName.setTextColor(themeObject.getColor("Font_main"));
			holder.ProductName.setTypeface(App.ContentFont);

			// The product's price mode picks which price views show. The seperator view exists
			// only in feedview holders, hence the mode checks before touching it.
			if (ProductCatList.get(position).getMode() == ProductObject.Product.DISCOUNTED_PRICE) {

				if (mode.equals("feedview"))
					holder.seperator.setVisibility(View.VISIBLE);

				holder.ProductMarkPrice.setVisibility(View.VISIBLE);
				holder.ProductSellingPrice.setVisibility(View.VISIBLE);

				Util.Log("Product.DISCOUNTED_PRICE", "1");

				// A discounted price shows the marked price struck through next to the selling price in red.
				holder.ProductMarkPrice.setText(dollarSign + " " + Util.moneyExpress(Double.valueOf(ProductCatList.get(position).getmarkedPrice())));
				holder.ProductMarkPrice.setTextColor(Color.GRAY);
				// OR-ing adds strike-through while keeping the text view's other paint flags.
				holder.ProductMarkPrice.setPaintFlags(holder.ProductMarkPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				holder.ProductSellingPrice.setText(dollarSign + " " + Util.moneyExpress(ProductCatList.get(position).getsellingPrice()));
				holder.ProductSellingPrice.setTextColor(ContextCompat.getColor(activity, R.color.price_red));

			} else if (ProductCatList.get(position).getMode() == ProductObject.Product.ORIGINAL_PRICE) {

				if (mode.equals("feedview"))
					holder.seperator.setVisibility(View.VISIBLE);

				// The separate marked-price view is hidden because the marked price moves into the
				// selling-price view below.
				holder.ProductMarkPrice.setVisibility(View.GONE);
				holder.ProductSellingPrice.setVisibility(View.VISIBLE);

				Util.Log("Product.ORIGINAL_PRICE", "2");

				// An original price shows the marked price in the selling-price slot, in blue.
				holder.ProductSellingPrice.setText(dollarSign + " " + Util.moneyExpress(Double.valueOf(ProductCatList.get(position).getmarkedPrice())));
				holder.ProductSellingPrice.setTextColor(ContextCompat.getColor(activity, R.color.price_blue));

			} else if (ProductCatList.get(position).getMode() == ProductObject.Product.NO_PRICE) {

				// No price hides both prices. Any other mode leaves the visibility as it was.
				Util.Log("Product.NO_PRICE", "0");
				if (mode.equals("feedview"))
					holder.seperator.setVisibility(View.GONE);

				holder.ProductMarkPrice.setVisibility(View.GONE);
				holder.ProductSellingPrice.setVisibility(View.GONE);
			}

			// Same image handling as the feedviewX branch, with the same memory-versus-network
			// fade.
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					if (Picasso.LoadedFrom.MEMORY == from) {
						holder.Image.setImageBitmap(bitmap);
						ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.Image, View.ALPHA, 0, 1);
						alpha.setDuration(600);
						alpha.start();

					} else {
						ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.Image, View.ALPHA, 1, 0);
						alpha.setDuration(400);
						alpha.start();

						holder.Image.setImageBitmap(bitmap);

						ObjectAnimator alpha_reverse = ObjectAnimator.ofFloat(holder.Image, View.ALPHA, 0, 1);
						alpha_reverse.setDuration(600);
						alpha_reverse.start();
					}

				}

				@Override
				public void onPrepareLoad(Drawable drawable) {
					holder.Image.setImageResource(R.drawable.loading);
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {
				}
			};

			// The tag holds the target for as long as the view lives. Setting it on every bind
			// replaces the previous row's target when the holder is reused.
			holder.Image.setTag(target);
			App.picasso.load(ProductCatList.get(position).getImage().get(0)).noFade().into(target);

			// In these modes the whole row opens the product, with the same fragment and title
			// logic as the feedviewX button.
			holder.itemView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {

					ProductItemView productItemView = new ProductItemView();
					productItemView.setPosition(position);
					productItemView.setProductCatList(ProductCatList);
					productItemView.setFragmentTitle(labelObject.getLabel(Util.checkLanguage(activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE)), fragmentTitle));
					if (mChangeFragmentCallBack != null)
						mChangeFragmentCallBack.changeFragment(true, productItemView, 0);
				}
			});
		}
	}

	/**
	 * Image sizes come from screen dimensions in preferences, defaulting to 1280 high and 720
	 * wide. listview makes a square with side 0.18 × 1280 = 230. gridview uses 0.3 × 1280 = 384
	 * high by 0.5 × 720 = 360 wide. feedview and feedviewX use 0.45 × 1280 = 576 high by the full
	 * 720 width. height and width keep the last holder's values.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = null;
		if (mode.equals("listview")) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
			ImageView Image = (ImageView) v.findViewById(R.id.Image);

			ViewGroup.LayoutParams layoutParams = Image.getLayoutParams();
			layoutParams.height = (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.18);
			height = layoutParams.height;
			layoutParams.width = height;
			width = layoutParams.width;
			Image.setLayoutParams(layoutParams);

		} else if (mode.equals("gridview")) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_grid, parent, false);
			ImageView Image = (ImageView) v.findViewById(R.id.Image);

			ViewGroup.LayoutParams layoutParams = Image.getLayoutParams();
			layoutParams.height = (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3);
			height = layoutParams.height;

			layoutParams.width = (int) (sharedPrefs.getInt("screenWidth", 720) * 0.5);
			width = layoutParams.width;
			Image.setLayoutParams(layoutParams);

		} else if (mode.equals("feedview")) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_feed, parent, false);
			ImageView Image = (ImageView) v.findViewById(R.id.Image);

			ViewGroup.LayoutParams layoutParams = Image.getLayoutParams();
			layoutParams.height = (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.45);
			height = layoutParams.height;

			layoutParams.width = sharedPrefs.getInt("screenWidth", 720);
			width = layoutParams.width;
			Image.setLayoutParams(layoutParams);
		} else if (mode.equals("feedviewX")) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reformabit_row_layout_feed, parent, false);
			ImageView Image = (ImageView) v.findViewById(R.id.Image);

			ViewGroup.LayoutParams layoutParams = Image.getLayoutParams();
			layoutParams.height = (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.45);
			height = layoutParams.height;

			layoutParams.width = sharedPrefs.getInt("screenWidth", 720);
			width = layoutParams.width;
			Image.setLayoutParams(layoutParams);
		}

		return new ViewHolder(v);
	}

	/**
	 * Replaces the list without notifying the RecyclerView, so the caller must trigger a refresh
	 * for rows to change.
	 */
	public void setProductObject(ArrayList<ProductObject.Product> productCatList) {
		ProductCatList = productCatList;
	}

	public void setmode(String mode) {
		this.mode = mode;
		// Rebinding every row after the mode change gives them holders and bindings for the new
		// layout.
		notifyDataSetChanged();
	}

	/**
	 * Inner class that reads the adapter's current mode. seperator stays null outside feedview,
	 * and ProductBody and course_intro stay null outside feedviewX, which is why binding checks
	 * mode before using them.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		final TextView ProductName;
		final TextView ProductMarkPrice;
		final TextView ProductSellingPrice;
		final ImageView Image;
		View seperator;
		TextView ProductBody;
		FButton course_intro;

		public ViewHolder(View itemView) {
			super(itemView);
			ProductName = (TextView) itemView.findViewById(R.id.ProductName);
			ProductMarkPrice = (TextView) itemView.findViewById(R.id.ProductMarkPrice);
			ProductSellingPrice = (TextView) itemView.findViewById(R.id.ProductSellingPrice);
			Image = (ImageView) itemView.findViewById(R.id.Image);
			if (mode.equals("feedview"))
				seperator = itemView.findViewById(R.id.seperator);
			else if (mode.equals("feedviewX")) {
				ProductBody = (TextView) itemView.findViewById(R.id.BodyText);
				course_intro = (FButton) itemView.findViewById(R.id.intro_button);
			}
		}
	}
}
