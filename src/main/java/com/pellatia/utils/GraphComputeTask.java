/*
 * Runs the graph computation for a view off the UI thread. Nine grid bytes from data are copied in
 * and 1024 magnitudes are cleared, then the command framework fills them for the given mode.
 * Afterwards the view is redrawn and its running flag is cleared.
 */
package com.pellatia.utils;

import android.os.AsyncTask;

final class GraphComputeTask extends AsyncTask {

  private CCommandFramework commandFramework = new CCommandFramework();
  private int graphMode;
  private byte[] data;
  private GraphView view;

  /**
   * Constructor
   */
  public GraphComputeTask(GraphView view, byte data[], int graphMode) {
    super();
    this.view = view;
    this.data = data;
    this.graphMode = graphMode;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    CTrackInfo.trace();
    // data must hold at least nine bytes, or this loop throws.
    for (int i = 0; i < 9; i++) {
      view.iGridValues[i] = data[i];
    }
    for (int i = 0; i < 1024; i++) {
      view.iMagnitudes[i] = 0;
    }

    commandFramework.Pellatia_Command_ComputeGraphData(view.iGridValues, view.iMagnitudes, graphMode);
    CTrackInfo.trace();
    return null;
  }

  @Override
  protected void onPostExecute(Object object) {

    CTrackInfo.trace();
    this.view.invalidate();
    synchronized (this.view) {
      // The flag is cleared and the shared counter bumped while holding the view's lock.
      view.bRunning = false;
      GraphView.termCount++;
    }
    CTrackInfo.trace();
    CTrackInfo.trace();
  }
}
