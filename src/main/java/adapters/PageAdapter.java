/*
 * Feeds the onboarding pager one PermissionSlideFragment for each entry in a list of page types,
 * and the page count is always that list's size.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.onboarding.permissions.PermissionSlideFragment;

/** The intro's pages: one PermissionSlideFragment for each page type. */
public class PageAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> pageTypes;

    public PageAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pageTypes) {
        super(fragmentManager, behavior);
        // The list is kept exactly as passed, so changing it afterwards changes what getItem and
        // getCount report.
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // Each slide is given its own type and the total number of pages; position runs from 0 to
        // getCount() minus one, so get stays inside the list.
        return PermissionSlideFragment.newInstance(pageTypes.get(position), pageTypes.size());
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }
}
