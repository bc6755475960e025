package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * Implementation of {@link PagerAdapter} that uses a {@link Fragment} to manage each page. Pages that are no longer needed are detached
 * rather than removed, and no state is saved or restored by this adapter.
 */
public abstract class FragmentTabPagerAdapter extends PagerAdapter {
    private Fragment currentFragment = null;
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null; //fragment 事务

    public FragmentTabPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    // Builds the tag under which the fragment of a page is registered.
    public static String makeFragmentTag(int viewId, int position) {
        // The tag depends on the container id and the position. Two pagers need distinct container
        // ids, and a page that changes position will not find its old fragment.
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem2(int position);


    /**
     * Remove a page for the given position. The adapter is responsible for removing the view from its container, although it only must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // All page changes share one lazily opened transaction, which finishUpdate commits.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment registered under its tag, so instantiateItem reattaches the
        // same instance. Only its view is destroyed.
        currentTransaction.detach((Fragment) object);
    }

    /**
     * Called to tell the adapter that a complete set of item updates has been instantiated. At this point it is safe for the adapter to finish any pending operations that should complete
     * before the views contained in the adapter are committed to the view hierarchy.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss avoids the exception thrown after the host state has been
            // saved, at the cost of losing this change on restore.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Runs the commit now, so fragment views exist before isViewFromObject compares them.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Create the page for the given position. The adapter is responsible for adding the view to the container given here,
     * although it is only must ensure this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns the Fragment for the position
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final String TAG = "NormalCatalogFragment";
        final String tag = makeFragmentTag(container.getId(), position);
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            Logger.debug(TAG, "Attaching item #" + position + ": f=" + fragment);
            currentTransaction.attach(fragment);
        } else {
            // getItem2 is called only when no fragment is registered under the tag.
            fragment = getItem2(position);//create fragment
            Logger.debug(TAG, "Adding item #" + position + ": f=" + fragment);
            currentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), position));
        }
        // Pages other than the primary start with their menu and user-visible hint off.
        // setPrimaryItem turns them on.
        if (fragment != currentFragment) { //only the primary page shows its menu and is visible to the user
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }


    /*
      Determine whether the page view is associated with a specific key object as returned by {@link #instantiateItem(ViewGroup, int)}. This method is required for a PagerAdapter to
      function properly.
     * @param view   Page View to check for association with <code>object</code>.
     * @param object Object to check for association with <code>view</code>.
     * @return true if <code>view</code> is associated with the key object <code>object</code>.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }



    @Override
    public Parcelable saveState() {
        // No adapter state is kept. Fragments survive only through the FragmentManager's own
        // state.
        return null;
    }

    /**
     * <p>Called to inform the adapter of which item is currently considered to be the "primary", that is the one show to the user as the current page.</p>
     * @param container The containing View from which the page will be removed.
     * @param position  The page position that is now the primary.
     * @param object    The same object that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false); //hide the previous primary fragment
                currentFragment.setUserVisibleHint(false);

            }
            if (fragment != null) {
                fragment.setMenuVisibility(true); //set true for primary fragment
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
