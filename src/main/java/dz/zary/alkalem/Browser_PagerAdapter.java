/*
 * Keeps an ordered list of FragmentId pages for the shared MainActivity.m_viewpager, with page 0
 * fixed and each new page inserted at index 1, which the pager then shows. getItemPosition returns
 * POSITION_NONE for fragments no longer in the list, so notifyDataSetChanged drops removed pages.
 * getItemId returns each fragment's own id, so a page keeps its identity when inserts shift its
 * index.
 */
package dz.zary.alkalem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class Browser_PagerAdapter extends FragmentPagerAdapter {
    private MainActivity activity;
    private ArrayList<FragmentId> fragmentsList = new ArrayList<>();

    public Browser_PagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
    }

    public void m_addFragment(FragmentId viewPagerFrag, String createPage, boolean isFirstPage) {
        // The first page stays fixed; new pages are inserted right after it
        if (getCount() < 2) {
            fragmentsList.add(viewPagerFrag);
        }
        else {
            // With pages [A, B], adding C gives [A, C, B].
            fragmentsList.add(1, viewPagerFrag);
        }

        notifyDataSetChanged();
        // Runs after notifyDataSetChanged so index 1 already exists; with a single page the pager
        // stays on index 0.
        if (getCount() > 1)
            MainActivity.m_viewpager.setCurrentItem(1);

        activity.addDots(isFirstPage);
    }

    public void m_removeFrag(FragmentId fragment, String tag) {
        // Removal is by equality. The next getItemPosition call for this fragment then yields
        // POSITION_NONE.
        fragmentsList.remove(fragment);
        notifyDataSetChanged();
    }

    public void m_removeAll() {
        // Removes every page except the first one
        for (int i = 1; 1 < getCount(); ) {
            fragmentsList.remove(fragmentsList.get(i));
        }
        notifyDataSetChanged();

    }


    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);

    }

    @Override
    public int getCount() {
        return fragmentsList.size();

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A pager position equals the list index, so surviving pages report their new index after
        // an insert or removal.
        int index = fragmentsList.indexOf(object);
        if(index == -1)
            return POSITION_NONE;
        else
            return index;

    }

    @Override
    public long getItemId(int position) {
        FragmentId frag = fragmentsList.get(position);
        return frag.getmId();
    }


}
