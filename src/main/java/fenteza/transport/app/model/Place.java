/*
 * Plain holder for an int ID, a Name and two doubles, X and Y, with no accessors.
 */
package fenteza.transport.app.model;

public class Place{

    private int ID;
    private String Name;
    private double X;
    private double Y;

    public Place(int ID, String name, double x, double y) {
        this.ID = ID;
        Name = name;
        X = x;
        Y = y;
    }

    public Place() {

    }
}
