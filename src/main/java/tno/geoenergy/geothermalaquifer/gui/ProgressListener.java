package tno.geoenergy.geothermalaquifer.gui;

/**
 * JProgressbar
 * use of this interface works much easier with real time output (you have direct access to refresh progress)
 */
public interface ProgressListener {
      /**
       * Implemented by ProgressDialog. A task reports progress through this interface and should
       * poll isCanceled() so it can return early.
       */
      public void incrementProgress();
      public boolean isCanceled();
      public void setMaximum(int max);
      public void setNote(String message);
      public void setProgress(int progress);
      public void setResult(Object result);
}
