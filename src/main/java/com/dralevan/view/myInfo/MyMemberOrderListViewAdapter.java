/*
 * Binds each order in a MyOrderObject to a card showing its product image, order id, purchase
 * date, plan name, expiry date and class counts. Images load through the shared App.picasso into a
 * Target made per bind, which picks its fade by whether the bitmap came from memory. A tap on a
 * card opens MyMemberOrderView for that order through the activity's ChangeFragmentCallBack. Item
 * count and contents come straight from the MyOrderObject passed in, read by position.
 */
package com.dralevan.view.myInfo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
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
import com.dralevan.vo.MyOrderObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyMemberOrderListViewAdapter extends
		RecyclerView.Adapter<MyMemberOrderListViewAdapter.ViewHolder> {

	/**
	 * Held by reference, not copied, so the adapter reflects whatever list the caller passed.
	 */
	private MyOrderObject mMyOrderObject;
	private ThemeObject APPTHEME;
	/**
	 * Used as the ChangeFragmentCallBack when a card is tapped, so it must implement that
	 * interface.
	 */
	private Activity activity;

	/**
	 * Looks up each card's views once when the card is inflated, so binding does not search the
	 * view tree again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final CardView card_view;
		ImageView service_image;
		public TextView order_number;
		public TextView buy_date;
		public TextView detail;
		public TextView serive_plan_name;
		public TextView due_date;
		public TextView total_class;
		public TextView used_class;

		public ViewHolder(final View view) {
			super(view);

			card_view =  (CardView) view.findViewById(R.id.card_view);
			service_image = (ImageView) view.findViewById(R.id.service_image);
			order_number = (TextView) view.findViewById(R.id.order_number);
			buy_date = (TextView) view.findViewById(R.id.buy_date);
			detail = (TextView) view.findViewById(R.id.detail);
			serive_plan_name = (TextView) view
					.findViewById(R.id.serive_plan_name);
			due_date = (TextView) view.findViewById(R.id.due_date);
			total_class = (TextView) view.findViewById(R.id.total_class);
			used_class = (TextView) view.findViewById(R.id.used_class);
		}
	}

	public MyMemberOrderListViewAdapter(MyOrderObject myOrderObject,
									 ThemeObject APPTHEME, Activity activity) {
		this.mMyOrderObject = myOrderObject;
		this.APPTHEME = APPTHEME;
		this.activity = activity;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public MyMemberOrderListViewAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.my_order_card, parent, false);

		return new ViewHolder(view);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// A new Target is made on each bind and captures this holder, writing the loaded bitmap
		// into its image view.
		Target target = new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

				// Set it in the ImageView
				if (from == Picasso.LoadedFrom.MEMORY) {
					holder.service_image.setImageBitmap(bitmap);
					ObjectAnimator a = ObjectAnimator.ofFloat(
							holder.service_image, View.ALPHA, 0, 1);
					a.setDuration(600);
					a.start();

				} else {
					// Animate this
					ObjectAnimator img_b_a_out = ObjectAnimator.ofFloat(
							holder.service_image, View.ALPHA, 1, 0);
					img_b_a_out.setDuration(400);
					img_b_a_out.start();

					holder.service_image.setImageBitmap(bitmap);

					ObjectAnimator img_b_a_in = ObjectAnimator.ofFloat(
							holder.service_image, View.ALPHA, 0, 1);
					img_b_a_in.setDuration(600);
					img_b_a_in.start();

				}

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				holder.service_image.setImageResource(R.drawable.loading);
			}
		};

		// Picasso keeps only a weak reference to a Target, so the tag holds it strongly until the
		// next bind replaces it; without it the Target could be collected before the image
		// arrives.
		holder.service_image.setTag(target);

		App.picasso.load(mMyOrderObject.get(position).getProductImage()).noFade()
				.into(target);
		holder.order_number.setText(mMyOrderObject.get(position)
				.getOrderProductId());
		holder.buy_date.setText(mMyOrderObject.get(position).getCreatedDate());
		holder.serive_plan_name.setText(mMyOrderObject.get(position)
				.getProductName());
		holder.due_date.setText(mMyOrderObject.get(position)
				.getExpiryDate());
		holder.total_class.setText(mMyOrderObject.get(position)
				.getServiceQuantity());
		holder.used_class.setText(mMyOrderObject.get(position)
				.getUsedQuantity());

		holder.card_view.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {

				// Casting a null activity gives null, which the check catches; an activity that
				// does not implement the interface throws ClassCastException instead.
				ChangeFragmentCallBack mCallBack = (ChangeFragmentCallBack) activity;
				if (mCallBack != null) {
					MyMemberOrderView mMyMemberOrderView = new MyMemberOrderView();
					mMyMemberOrderView.setFragmentTitle("訂單詳情");
					// position is captured when the card is bound, so the tap opens the order at
					// that index in mMyOrderObject.
					mMyMemberOrderView.setInfo(mMyOrderObject.get(position));
					mCallBack.changeFragment(true, mMyMemberOrderView, 0);
				}
			}
		});

	}

	// Return the size of dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// An empty MyOrderObject gives no cards, though MyMemberOrderListView shows its centre
		// text in that case and does not create this adapter.
		return mMyOrderObject.size();
	}

}
