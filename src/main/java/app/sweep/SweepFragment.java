/*
 * Shows SweepData.list as one text row per draw inside a pull-to-refresh list, and starts a
 * SweepTask when the view is created and on each pull. The refreshing flag keeps tasks from
 * overlapping: refresh does nothing while it stays true.
 */
package app.sweep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.DisplayInfo;
import app.util.RowsAdapter;

/** The SWEEP page: the draws, newest first, each with its prizes. */
public class SweepFragment extends Fragment {
    public RowsAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public boolean refreshing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new RowsAdapter() {
            @Override
            public int getCount() {
                // Read live from the shared list, so the rows follow SweepData.list once it is
                // refilled and the adapter is notified.
                return SweepData.list.size();
            }

            @Override
            public Object getItem(int position) {
                SweepPrefs sp = SweepData.list.get(position);
                // Row text: the display date, the first three prizes with two values each, then
                // each later tier as its heading and its numbers joined by spaces, one line per
                // tier.
                return sp.date
                        + "\n1st " + sp.firstA + " " + sp.firstB
                        + "\n2nd " + sp.secondA + " " + sp.secondB
                        + "\n3rd " + sp.thirdA + " " + sp.thirdB
                        + "\n" + sp.fourthHead + ": " + DisplayInfo.join(sp.fourthList, " ")
                        + "\n" + sp.fifthHead + ": " + DisplayInfo.join(sp.fifthList, " ")
                        + "\n" + sp.sixthHead + ": " + DisplayInfo.join(sp.sixthList, " ")
                        + "\n" + sp.seventhHead + ": " + DisplayInfo.join(sp.seventhList, " ")
                        + "\n" + sp.eighthHead + ": " + DisplayInfo.join(sp.eighthList, " ")
                        + "\n" + sp.ninthHead + ": " + DisplayInfo.join(sp.ninthList, " ");
            }
        };
        refreshLayout = adapter.refreshLayout(getActivity(), new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The first fetch starts with the view, before any pull.
        refresh();
        return refreshLayout;
    }

    public void refresh() {
        // The flag is set before execute, so a pull made while the task runs starts no second
        // task.
        if (!refreshing) {
            refreshing = true;
            new SweepTask(this).execute();
        }
    }
}
