/*
 * Vector of steps whose typed get casts each element to Step3D.
 */
package tno.geoenergy.fdintegration.integration;

import java.util.Vector;

public class Step3DList
    extends Vector {
  public Step3DList() {
  }
  public Step3D get(int i) {
    return (Step3D) super.get(i);
  }

}
