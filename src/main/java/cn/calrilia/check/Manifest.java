/*
 * Permission name that senders of MainActivity's push broadcasts must hold.
 */
package cn.calrilia.check;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.calrilia.check.permission.JPUSH_MESSAGE";
  }
}
