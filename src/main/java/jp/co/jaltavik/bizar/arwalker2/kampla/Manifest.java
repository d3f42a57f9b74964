/*
 * Exposes one permission name as a string constant, nested in a permission class.
 */
package jp.co.jaltavik.bizar.arwalker2.kampla;

public final class Manifest
{
  public static final class permission
  {
    public static final String MAPS_RECEIVE = "jp.co.jaltavik.bizar.arwalker2.ttg.permission.MAPS_RECEIVE";
  }
}
