/*
 * Holds one shared string constant whose value equals its field name.
 */
package fenteza.transport.app.helpers;

public class StringHelpers {

    public static String isViewSelected = "isViewSelected";
}
