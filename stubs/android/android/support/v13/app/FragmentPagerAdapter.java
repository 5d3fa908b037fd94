/*
 * Stand-in for support-v13's FragmentPagerAdapter, which the registry does not serve: a
 * PagerAdapter over framework fragments that keeps every page's fragment in the FragmentManager
 * (detached when off screen) and finds it again by its tag.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends FrameworkFragmentPager {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }
}
