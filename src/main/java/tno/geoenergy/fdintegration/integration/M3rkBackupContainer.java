/*
 * Keeps M3rkBackup snapshots in insertion order and looks them up by index or start time.
 */
package tno.geoenergy.fdintegration.integration;

import java.util.Vector;

public class M3rkBackupContainer
    extends Vector {
  public M3rkBackupContainer() {
  }

  public M3rkBackup getM3rkBackup(int i) {
    if (i<size())
      return (M3rkBackup) get(i);
    else
      return null;
  }

  public M3rkBackup find(double starttime) {
    // Scanning from the end returns the most recently added snapshot within 1e-13 of starttime.
    for (int i = size() - 1; i >= 0; i--) {
      M3rkBackup b= getM3rkBackup(i);
      if (Math.abs(b.getStarttime() - starttime) < 1e-13) {
        return b;
      }
    }
    return null;
  }

}
