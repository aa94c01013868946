/*
 * Random integer helper.
 */
package fenteza.transport.app.helpers;

import java.util.Random;

public class NumbersHelper {

    public static int randomBetween(int f, int t){
        Random r = new Random();
        int Low = f;
        int High = t;
        // Returns a value from f inclusive to t exclusive; t must exceed f, or nextInt throws
        // IllegalArgumentException.
        int Result = r.nextInt(High-Low) + Low;
        return Result;
    }
}
