/*
 * Builds the pages of a tabbed pager from a list of TabMenuItem entries, where each entry gives
 * the fragment class to create and the string resource used as the tab title. The pager asks for
 * pages by position, and each position indexes the same list. getItem creates a fresh fragment for
 * a position. instantiateItem and destroyItem keep a map from position to the fragment currently
 * attached, which callers can read through getFragmentHashMap.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public class TabMenuAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<TabMenuItem> tabMenuItems;

    /**
     * Holds only pages between instantiateItem and destroyItem; a position that was never shown,
     * or was torn down, has no entry.
     */
    private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

    public TabMenuAdapter(FragmentManager manager, Context context, List<TabMenuItem> tabMenuItems) {
        super(manager);

        this.context = context;
        this.tabMenuItems = tabMenuItems;
    }

    /**
     * Called by the base class only when no fragment for this position exists in the manager yet.
     * It builds the class by name with no arguments, so each fragment class needs a public
     * no-argument constructor.
     */
    @Override
    public Fragment getItem(int position) {
        Class<? extends Fragment> fragmentClass = tabMenuItems.get(position).getFragmentClass();
        return Fragment.instantiate(context, fragmentClass.getName(), null);
    }

    @Override
    public int getCount() {
        return tabMenuItems.size();
    }

    /**
     * The super call returns either a reused fragment or one from getItem; recording it here lets
     * reused fragments appear in the map too, which getItem alone would miss.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    /**
     * The entry is removed before the base class detaches the fragment.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentHashMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int titleResource = tabMenuItems.get(position).getTitleResource();
        return context.getString(titleResource);
    }

    /**
     * Returns the live map itself, so later page changes show up in it.
     */
    public HashMap<Integer, Fragment> getFragmentHashMap() {
        return fragmentHashMap;
    }

    /**
     * Plain holder for one tab; iconResource is stored but this adapter never reads it.
     */
    public static class TabMenuItem {
        private Class<? extends Fragment> fragmentClass;
        private int titleResource;
        private int iconResource;

        public TabMenuItem(Class<? extends Fragment> fragmentClass, int titleResource, int iconResource) {
            this.fragmentClass = fragmentClass;
            this.titleResource = titleResource;
            this.iconResource = iconResource;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public int getTitleResource() {
            return titleResource;
        }

        public void setTitleResource(int titleResource) {
            this.titleResource = titleResource;
        }

        public int getIconResource() {
            return iconResource;
        }

        public void setIconResource(int iconResource) {
            this.iconResource = iconResource;
        }
    }
}
