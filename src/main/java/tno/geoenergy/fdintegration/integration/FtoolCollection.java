package tno.geoenergy.fdintegration.integration;

public class FtoolCollection { //imitates daisy chain, lijst met referenties naar objecten (ftools)
  /**
   * Fixed at 20 slots, the same count as M3rkarrays.m3rkNtools. It never grows.
   */
  Ftool ftools[] = new Ftool[20]; //The f-tools (array with references)
  public static void main (String [] test) {

  }
}
