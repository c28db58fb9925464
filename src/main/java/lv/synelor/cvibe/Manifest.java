/*
 * Holds the app's custom permission name for cloud-to-device messaging.
 */
package lv.synelor.cvibe;

public final class Manifest {

   public static final class permission {
      public static final String C2D_MESSAGE="lv.synelor.cvibe.permission.C2D_MESSAGE";
   } ;
}
