/*
 * Keeps two parallel lists, pages and their names, that addFragment and clear always change
 * together, so an index means the same pack in both. The pager reads pages by index, and
 * findPosition maps a pack name back to its page. Only the current page is resumed.
 */
package app.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per sticker pack, each a grid fragment; downloaded packs carry their folder name.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> names = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, "");
    }

    public void addFragment(Fragment fragment, String name) {
        fragments.add(fragment);
        names.add(name);
    }

    public void clear() {
        fragments.clear();
        names.clear();
    }

    /**
     * The page of the pack with this name ("%20" read as a space), or -1.
     */
    public int findPosition(String name) {
        for (int i = 0; i < names.size(); i++) {
            // Only the stored name is rewritten: a page named "Cute%20Cats" matches "Cute Cats",
            // while a page added without a name holds "" and matches only "".
            if (names.get(i).replaceAll("%20", " ").equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
