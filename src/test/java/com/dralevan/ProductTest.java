/*
 * Checks the shop page. Its tabs follow the categories, each tab lists its products, and the list
 * switches between feed, grid and list layouts and refreshes on pull-down. It also checks that a
 * product opens and that "Buy now" starts PaymentActivity, and that a config whose categories have
 * no English name opens with no tabs. tabPage asks the inner pager's adapter for the current tab's
 * fragment. names collects the first shown text of each row, the product name.
 */
package com.dralevan;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevan.view.product.PaymentActivity;
import com.dralevan.view.product.ProductItemView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProductTest extends PetShellBase {

    /** The page of the shop's current tab. */
    static View tabPage(View shop) {
        ViewPager pager = shop.findViewById(R.id.viewpager);
        // For a position already shown, instantiateItem returns the existing fragment, so this
        // reads the live page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static RecyclerView tabList(View shop) {
        return tabPage(shop).findViewById(R.id.recycler_view);
    }

    static String names(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            sb.append(texts(row(list, i)).split("\\|")[0]).append('|');
        return sb.toString();
    }

    @Test
    public void tabsFollowTheCategoriesLayoutsSwitchAndAProductOpens() throws Exception {
        View shop = open(main(), "Shop").getView();
        TabLayout tabs = shop.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        String[] expect = {"All", "Salmon dog food 2kg|Squeaky bone toy|Grooming voucher|", "Food", "Salmon dog food 2kg|Grooming voucher|",
                "Toys", "Squeaky bone toy|Grooming voucher|"};
        // The tabs are walked from last to first, so "All" (tab 0) is the one left selected.
        for (int t = 2; t >= 0; t--) {
            assertEquals(expect[2 * t], tabs.getTabAt(t).getText().toString());
            tabs.getTabAt(t).select();
            waitFor("the products of tab " + t, () -> tabList(shop).getAdapter() != null);
            assertEquals(expect[2 * t + 1], names(tabList(shop)));
        }
        RecyclerView list = tabList(shop);
        RecyclerView.Adapter feed = list.getAdapter();
        View page = tabPage(shop);
        // The grid button swaps in a GridLayoutManager and its own adapter, kept in grid to
        // compare against.
        page.findViewById(R.id.gridview).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        RecyclerView.Adapter grid = list.getAdapter();
        edit("products.json", "\"en\": \"Squeaky bone toy\",", "\"en\": \"Squeaky ball toy\",");
        ViewPager pager = shop.findViewById(R.id.viewpager);
        ((SwipeRefreshLayout.OnRefreshListener) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).onRefresh(); // pulled down
        waitFor("the grid refreshed", () -> names(list).contains("Squeaky ball toy"));
        // Keeps this tap over a second after the last one.
        idle(1100);
        page.findViewById(R.id.listview).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // The list layout gets a third adapter, different from both earlier ones.
        assertTrue(list.getAdapter() != feed && list.getAdapter() != grid);
        idle(1100);
        page.findViewById(R.id.feedview).performClick();
        // Going back to the feed layout reuses the first adapter.
        assertTrue(list.getAdapter() == feed);

        row(list, 0).performClick();
        idle(300);
        ProductItemView item = (ProductItemView) top(main);
        // The detail shows the "Shop" title, an empty text, then the name and the price 180.
        assertEquals("Shop||Salmon dog food 2kg|180|", texts(item.getView()).substring(0, "Shop||Salmon dog food 2kg|180|".length()));
        item.getView().findViewById(R.id.buyButton).performClick();
        assertEquals(PaymentActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void aShopWithNoCategoriesInTheLanguageOpensWithoutTabs() throws Exception {
        // Renaming the category's "en" key to "fr" leaves no category name in English.
        edit(CONFIG, "\"category\": {\n              \"en\"", "\"category\": {\n              \"fr\"");
        assertEquals(0, ((TabLayout) open(main(), "Shop").getView().findViewById(R.id.sliding_tabs)).getTabCount());
    }
}
