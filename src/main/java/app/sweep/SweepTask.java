/*
 * Fetches sweep results in the background, merges them into the shared SweepData map and list,
 * writes them to a file, then reports the outcome on the UI thread. doInBackground tries up to
 * three servers, parses each reply line into a SweepPrefs, and gathers the results in a local map.
 * It changes SweepData only when something parsed or a #DELETE line removed an entry. The message
 * and errorMessage fields it sets are read afterwards by onPostExecute, which shows toasts, clears
 * stats and refreshes the fragment's list. The static lastFetchTime is shared by every instance
 * and throttles fetching after a success.
 */
package app.sweep;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.stats.StatsFragment;

import app.util.AdManager;
import app.util.DisplayInfo;

import com.qualara.sglottery.ui.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class SweepTask extends AsyncTask<String, Void, Boolean> {
	public SweepFragment fragment;
	public SweepTask(SweepFragment fragment) {
		this.fragment = fragment;
	}
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	public SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy EEE");
	public String message = null;
	public String errorMessage = null;
	/**
	 * Set only when a server reply does not start with "ERROR"; because it is static, any task
	 * started within 60 seconds of that success skips the fetch and returns false.
	 */
	public static long lastFetchTime = 0;
	/** Fetches, parses and stores the sweep data. */
	@Override
	public Boolean doInBackground(String... params) {
		boolean fetchDue = (System.currentTimeMillis() - lastFetchTime >= 60000);
		boolean deleted = false, added = false;
		if(fetchDue) {
			// Parsed entries collect here first. If an exception stops parsing midway, the entries
			// already collected are still merged below.
			Map<String, SweepPrefs> byDate0 = new HashMap<String, SweepPrefs>();
			try {
				// The next server is tried only while the previous reply starts with "ERROR", and
				// the last reply's text becomes errorMessage.
				String data = DisplayInfo.fetch("http://sweep-1.example/asweep?v=A1.4&from=" + SweepData.getFromParam());
				if(data.startsWith("ERROR")) {
					data = DisplayInfo.fetch("http://sweep-2.example/asweep?v=A1.4&from=" + SweepData.getFromParam());
				}
				if(data.startsWith("ERROR")) {
					data = DisplayInfo.fetch("http://sweep-3.example/asweep?v=A1.4&from=" + SweepData.getFromParam());
				}
				if(data.startsWith("ERROR")) {
					errorMessage = data;
				} else {
					lastFetchTime = System.currentTimeMillis();
					String[] lines = data.split("\n");
					for(int ii = 0; ii < lines.length; ++ii) {
						String line = lines[ii];
						// A #MESSAGE line supplies the toast text and a #DELETE line removes its
						// date from SweepData.byDate at once; any other line starting with "#" is
						// ignored.
						if(line.startsWith("#MESSAGE")) {
							message = line.substring("#MESSAGE".length()).trim();
						} else if(line.startsWith("#DELETE")) {
							String date = line.substring("#DELETE".length()).trim();
							if(SweepData.byDate.remove(date) != null) deleted = true;
						} else if(line.startsWith("#")) {
						} else {
							int i1 = line.indexOf(",");
							// Requires a non-empty date before the first comma; everything after
							// that comma is the result body.
							if(i1 > 0) {
								String date = line.substring(0, i1);
								line = line.substring(date.length() + 1).replace(" each", "").replace("????", ",").replace("^", "\t");
								String [] segs = line.split("\t");
								SweepPrefs sp = null;
								// At least nine tab-separated segments are needed. The date key is
								// parsed as yyyyMMdd and reformatted for display, so a malformed
								// key throws and ends the whole parse.
								if(segs.length >= 9) {
									if(!SweepData.byDate.containsKey(date)) {
										// added becomes true as soon as an unknown date reaches
										// this point, before the field checks below decide whether
										// the entry is stored.
										added = true;
									}
									{
										int k = 0;
										sp = new SweepPrefs(displayFormat.format(dateFormat.parse(date)));
										// Segments are consumed in order. The first three must
										// split into at least a pair. The next six each need a
										// head plus a list, with more than 10, 10, 30, 30, 50 and
										// 9 items respectively before the head is removed. The
										// entry is stored only if every check passes.
										Vector<String> v0 = DisplayInfo.split(segs[k++], "|");
										if(v0.size() >= 2) {
											sp.firstA = v0.get(0);
											sp.firstB = v0.get(1);
											v0 = DisplayInfo.split(segs[k++], "|");
											if(v0.size() >= 2) {
												sp.secondA = v0.get(0);
												sp.secondB = v0.get(1);
												v0 = DisplayInfo.split(segs[k++], "|");
												if(v0.size() >= 2) {
													sp.thirdA = v0.get(0);
													sp.thirdB = v0.get(1);
													v0 = DisplayInfo.split(segs[k++], "|");
													if(v0.size() > 10) {
														sp.fourthHead = v0.remove(0);
														sp.fourthList = v0;
														v0 = DisplayInfo.split(segs[k++], "|");
														if(v0.size() > 10) {
															sp.fifthHead = v0.remove(0);
															sp.fifthList = v0;
															v0 = DisplayInfo.split(segs[k++], "|");
															if(v0.size() > 30) {
																sp.sixthHead = v0.remove(0);
																sp.sixthList = v0;
																v0 = DisplayInfo.split(segs[k++], "|");
																if(v0.size() > 30) {
																	sp.seventhHead = v0.remove(0);
																	sp.seventhList = v0;
																	v0 = DisplayInfo.split(segs[k++], "|");
																	if(v0.size() > 50) {
																		sp.eighthHead = v0.remove(0);
																		sp.eighthList = v0;
																		v0 = DisplayInfo.split(segs[k++], "|");
																		if(v0.size() > 9) {
																			sp.ninthHead = v0.remove(0);
																			sp.ninthList = v0;
																			byDate0.put(date, sp);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch(Exception ex) {
				ex.fillInStackTrace();
				errorMessage = "ERROR: " + ex;
			}
			// only update if new data was parsed or entries were deleted
			if(byDate0.size() > 0 || deleted) {
				// Same-date entries are overwritten. The list is rebuilt in byDate's iteration
				// order, and latest takes the timestamp of its first element.
				SweepData.byDate.putAll(byDate0);
				SweepData.list.clear();
				SweepData.list.addAll(SweepData.byDate.values());
				if(SweepData.list.size() > 0) SweepData.latest = SweepData.list.get(0).timestamp;
				// write data
				File outDir = MainActivity.externalFilesDir;
				if(outDir != null) {
					String outf =  outDir.getAbsolutePath();

					List<SweepPrefs> list = SweepData.list;
					if(list != null && list.size() > 0) {
						PrintWriter writer = null;
						try {
							writer = new PrintWriter(outf + "/sweep_1.0.dat");
							int i = 0;
							// Each line mirrors the parsed layout: the date, three pairs and six
							// head|list groups, encoded as a whole. The break happens after
							// writing when i exceeds 60, so at most 62 lines are written (i from 0
							// to 61).
							for(String k : SweepData.byDate.keySet()) {
								SweepPrefs sp = SweepData.byDate.get(k);
								writer.println(DisplayInfo.encode(
									k + // 1
									"\t" + sp.firstA + "|" + sp.firstB + // 2
									"\t" + sp.secondA + "|" + sp.secondB + // 3
									"\t" + sp.thirdA + "|" + sp.thirdB + // 4
									"\t" + sp.fourthHead + "|" + DisplayInfo.join(sp.fourthList, "|") + // 5
									"\t" + sp.fifthHead + "|" + DisplayInfo.join(sp.fifthList, "|") + // 6
									"\t" + sp.sixthHead + "|" + DisplayInfo.join(sp.sixthList, "|") + // 7
									"\t" + sp.seventhHead + "|" + DisplayInfo.join(sp.seventhList, "|") + // 8
									"\t" + sp.eighthHead + "|" + DisplayInfo.join(sp.eighthList, "|") + // 9
									"\t" + sp.ninthHead + "|" + DisplayInfo.join(sp.ninthList, "|") + // 10
									""
								));
								if(i > 60) break;
								i++;
							}
						} catch(FileNotFoundException ex) {
							ex.printStackTrace();
						} finally {
							if(writer!=null) writer.close();
						}
					}
				}
				// Reports whether a new date was seen. Returns false when nothing changed or no
				// fetch was due.
				return added;
			}
		}
		return false;
	}
	@Override
	public void onPostExecute(Boolean added) {
		super.onPostExecute(added);
		try {
			if(message != null) {
				Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// getView can return null, so centring the text is attempted only when a view
				// exists.
				TextView msg = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
				if(msg != null) msg.setGravity(Gravity.CENTER);
				toast.show();
			}
			// Failure takes precedence over new results, so stats are cleared and the list
			// refreshed only on a successful fetch that added a date.
			if(errorMessage != null) {
				Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), "Cannot get new SWEEP results", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView msg = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
				if(msg != null) msg.setGravity(Gravity.CENTER);
				toast.show();
			} else if(added) {
				if(StatsFragment.instance != null) StatsFragment.instance.clearStats();
				if(AdManager.shouldShow(5)) AdManager.showInterstitial(fragment.getActivity(), "ca-app-pub-0000000000000000/0000000000");
				Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), "Got new SWEEP results.\nGood luck!!!", Toast.LENGTH_SHORT);
				TextView msg = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
				if(msg != null) msg.setGravity(Gravity.CENTER);
				toast.show();
				fragment.adapter.notifyDataSetChanged();
			}
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
		// Always re-enables pull-to-refresh and clears the busy flag, whatever the outcome.
		fragment.refreshing = false;
		if(fragment.refreshLayout != null) {
			fragment.refreshLayout.setRefreshing(false);
			fragment.refreshLayout.setEnabled(true);
		}
	}
}
