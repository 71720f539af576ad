/*
 * Keeps a fixed list of (stress source, index) pairs used as a queue of indices. add2Stack
 * appends, getNextIndexFromStack returns the first index not marked -1, and cleanStack drops
 * leading marked entries. Helpers convert flat seed indices to row and column.
 */
package wrapper;

public class PatchStack {

   private int NMAXSTACK = 1000000;

   private StressSource stressSource[] = new StressSource[NMAXSTACK];
   private int indexStressSource[] = new int [NMAXSTACK] ; 
   private StressSource stressSourceTemp[] = new StressSource[NMAXSTACK];
   private int indexStressSourceTemp[] = new int [NMAXSTACK];  

   int NSTACK = 0;
   int NADDED = 0;
   int NCLEAN = 10;
   int NTOTALADDED = 0;
   
   
   /**
    * Compacts first when the list is nearly full or more than NCLEAN adds happened since the last
    * clean. Since -1 marks removal, only non-negative indices can be fetched.
    */
   public void add2Stack ( StressSource ss, int i) {
      if (NSTACK > NMAXSTACK-2 || NADDED > NCLEAN) {
         cleanStack();
         NADDED = 0;
      }
      stressSource[NSTACK] = ss;
      indexStressSource[NSTACK] = i;
      NSTACK++;
      NADDED++;
      NTOTALADDED++;
   }
   
   public int  getNextIndexFromStack( boolean remove) {
      int itemp =0; 
      for (int icount = 0; icount < NSTACK; icount++) {
         if (indexStressSource[icount]>-1) {
            itemp = indexStressSource[icount];
            if ( remove ) {
               indexStressSource[icount]=-1;
            }
            return itemp;
         }
      }
      return -1;
   }
  
   /**
    * Row-major with ny columns: ijseed 23 and ny 10 give row 2, column 3, and getIJseed(2, 3, 10)
    * returns 23.
    */
   public int getIseed (int ijseed, int ny) { 
      return (int) (ijseed / ny);
   }
   
   public int getJseed (int ijseed,  int ny) { 
      return (int) (ijseed - getIseed( ijseed, ny) * ny);
   }
   
   
   public int getIJseed ( int iseed, int jseed, int ny ) {
      return (int) (iseed * ny + jseed);
   }

   /**
    * Example: indices [-1, -1, 5, -1, 7] become [5, -1, 7]; marked entries after the first live
    * one stay.
    */
   public void cleanStack () {
      // drop the leading entries that have already been removed
      int nstack=NSTACK; 
      int n2remove; 
      for (n2remove=0;n2remove<NSTACK;n2remove++) {
          if ( indexStressSource[n2remove] > -1 ) break;
      } 
      NSTACK = nstack-n2remove;
 
      for (int i=0;i<NSTACK;i++) {
         stressSource[i] = stressSource[i+n2remove];
         indexStressSource[i] = indexStressSource[i+n2remove];
      }
   }
   
   /**
    * Only resets the count; old references stay in the arrays until overwritten.
    */
   public void forecedCleanStack() {
      NSTACK = 0;
   }

   public static void main(String[] args) {

   }

}
