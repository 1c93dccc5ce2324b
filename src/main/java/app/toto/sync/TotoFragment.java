/*
 * Lists a header row with TotoData's next-draw text and prize, then one row per held draw, under
 * pull-to-refresh. Creating the view starts a TotoResultTask built with the true flag, and each
 * pull starts one without it. The refreshing flag lets only one task run at a time.
 */
package app.toto.sync;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.DisplayInfo;
import app.util.RowsAdapter;

/** The TOTO page: the next draw's date text and prize, then the draws, newest first. */
public class TotoFragment extends Fragment {
    public RowsAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public boolean refreshing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new RowsAdapter() {
            @Override
            public int getCount() {
                // One more than the number of draws because of the header row, so even with no
                // draws the list shows one row.
                return TotoData.drawList.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                if (position == 0) {
                    return TotoData.drawText + "\n" + TotoData.drawInfo;
                }
                // Shifted by one because row 0 is the header.
                DrawResult draw = TotoData.drawList.get(position - 1);
                return draw.date + "\n" + DisplayInfo.join(draw.numbers, " ") + " + " + draw.additional;
            }
        };
        swipeRefresh = adapter.refreshLayout(getActivity(), new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(new TotoResultTask(TotoFragment.this));
            }
        });
        refresh(new TotoResultTask(this, true));
        return swipeRefresh;
    }

    public void refresh(TotoResultTask task) {
        if (!refreshing) {
            refreshing = true;
            task.execute();
        }
    }
}
