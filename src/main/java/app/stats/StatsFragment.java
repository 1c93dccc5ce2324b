package app.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.toto.sync.DrawResult;
import app.toto.sync.TotoData;
import app.util.RowsAdapter;

/** The STATS page: how often each TOTO number came in the last selectedDraws draws. */
public class StatsFragment extends Fragment {
    public static StatsFragment instance;
    /** How many of the latest draws are counted; MainActivity keeps it. */
    public static String selectedDraws = "50";

    public RowsAdapter adapter;
    /** Indexed by number; null until counted. */
    public int[] counts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        adapter = new RowsAdapter() {
            @Override
            public int getCount() {
                return counts().length - 1;
            }

            @Override
            public Object getItem(int position) {
                return String.format("%02d: %d", position + 1, counts()[position + 1]);
            }
        };
        return adapter.listView(getActivity());
    }

    public int[] counts() {
        if (counts == null) {
            counts = new int[50];
            int draws = Math.min(Integer.parseInt(selectedDraws), TotoData.drawList.size());
            for (DrawResult draw : TotoData.drawList.subList(0, draws)) {
                for (String number : draw.numbers) {
                    counts[Integer.parseInt(number)]++;
                }
            }
        }
        return counts;
    }

    /** Drops what was counted, so that the page counts afresh. */
    public void clearStats() {
        counts = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
