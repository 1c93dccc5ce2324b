package app.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.stats.StatsFragment;
import app.sweep.SweepFragment;
import app.toto.sync.TotoFragment;

/** The five pages of the main screen; the fifth tab shows only the icon that MainActivity sets. */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public static final String[] TITLES = {"TOTO", "4D", "SWEEP", "STATS", ""};

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TotoFragment();
            case 2:
                return new SweepFragment();
            case 3:
                return new StatsFragment();
            default:
                // This part of the program holds no screen for 4D and the fifth page
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
