/*
 * Non-interactive divider row for a MaterialDrawer list, drawn from the menu_title_custom layout.
 * bindView disables the row and hides it from accessibility. It then colours the row's line view
 * with either the colour given to withLineColor or the theme's drawer divider colour.
 */
package com.dralevan.SecondStage;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mikepenz.materialdrawer.R;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialize.util.UIUtils;

import java.util.List;

public class CustomDividerDrawerItem extends AbstractDrawerItem<CustomDividerDrawerItem, CustomDividerDrawerItem.ViewHolder> {
    /**
     * -1 means no colour was chosen. Opaque white has the int value -1, so passing white also
     * falls back to the theme colour.
     */
    private int lineColor = -1;

    public CustomDividerDrawerItem withLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public CustomDividerDrawerItem.ViewHolder getViewHolder(View v) {
        return new CustomDividerDrawerItem.ViewHolder(v);
    }

    /**
     * Returned as the item's view type, so every instance of this class shares one view holder
     * type.
     */
    public int getType() {
        return com.zenbetix.como.library.R.id.menu_title_custom;
    }

    @LayoutRes
    public int getLayoutRes() {
        return com.zenbetix.como.library.R.layout.menu_title_custom;
    }

    public void bindView(CustomDividerDrawerItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        Context ctx = viewHolder.itemView.getContext();
        // Uses this item's identity hash as the view id, tying the bound row's id to this item
        // object.
        viewHolder.itemView.setId(this.hashCode());
        viewHolder.view.setClickable(false);
        viewHolder.view.setEnabled(false);
        // A minimum height of 1 pixel keeps the row measurable even if the divider view collapses.
        viewHolder.view.setMinimumHeight(1);
        ViewCompat.setImportantForAccessibility(viewHolder.view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (this.lineColor != -1) {
            viewHolder.divider.setBackgroundColor(this.lineColor);
        } else {
            viewHolder.divider.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(ctx, R.attr.material_drawer_divider, R.color.material_drawer_divider));
        }

        // Lets any post-bind hook registered on the item run after the styling above.
        this.onPostBindView(this, viewHolder.itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final View divider;

        private ViewHolder(View view) {
            super(view);
            this.view = view;
            // The layout needs a view with id line; otherwise divider is null and bindView fails
            // when it sets the colour.
            this.divider = view.findViewById(com.zenbetix.como.library.R.id.line);
        }
    }
}
