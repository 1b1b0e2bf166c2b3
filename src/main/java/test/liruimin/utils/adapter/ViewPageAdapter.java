/*
 * Supplies a fixed list of fragments to a pager, with optional tab titles taken by position.
 */
package test.liruimin.utils.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {
  private List<Fragment> fragmentList;
  private List<String> titleList;

  /**
   * A pager built with this constructor has no titles, so getPageTitle returns "" for every page.
   */
  public ViewPageAdapter(FragmentManager fm, ArrayList<Fragment> list) {
    super(fm);
    fragmentList = list;
  }

  public ViewPageAdapter(FragmentManager fm, List<String> titleList, List<Fragment> list) {
    super(fm);
    this.titleList = titleList;
    fragmentList = list;
  }

  @Override
  public int getCount() {
    // A null list gives zero pages, and getItem is then never reached for a valid position.
    return fragmentList != null ? fragmentList.size() : 0;
  }

  @Override
  public Fragment getItem(int position) {
    return fragmentList.get(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if (titleList != null) {
      // The title list must be at least as long as the fragment list, or a page past its end
      // throws.
      return titleList.get(position);
    }
    return "";
  }
}
