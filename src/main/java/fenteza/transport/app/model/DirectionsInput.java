/*
 * Mutable description of one end of a directions query: whether it is the departure or arrival
 * point, whether it came from the current location, a stop or an address, plus a label and a
 * Location.
 */
package fenteza.transport.app.model;

import android.location.Location;

/**
 * Used to keep Directions input.
 */
public class DirectionsInput {

    private String label;
    /**
     * Marked volatile so that a Location set on one thread is visible to readers on another thread
     * without locking.
     */
    private volatile Location location;
    private InputType inputType;
    private InputPoint inputPoint;

    public enum InputPoint {
        DEPARTURE,
        ARRIVAL
    }

    public enum InputType {
        CURRENT_LOCATION,
        STOP,
        ADDRESS
    }

    public InputPoint getInputPoint() {
        return inputPoint;
    }

    public void setInputPoint(InputPoint inputPoint) {
        this.inputPoint = inputPoint;
    }

    public DirectionsInput() {
    }

    public InputType getInputType() {
        return inputType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }


    public DirectionsInput(String label) {
        this.label = label;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

}
