/*
 * Declares an empty adapter class with deprecation warnings suppressed; it holds no members.
 */
package fenteza.oasa.oasa_pilot224.adapter;

@SuppressWarnings("deprecation")
public class AdapterSearch{
}
