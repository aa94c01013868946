// Stand-in for Google-Directions-Android's Segment (the app's fork with transit details): one step of a Google Directions route.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Segment {
    String instruction, travel_mode, durationText, distanceText;
    LatLng start, end;
    List<LatLng> points;
    List<Segment> steps;
    TransitDetails transitDetails;

    public String getInstruction() {
        return instruction;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** The walking sub-steps; null when the step has none. */
    public List<Segment> getSteps() {
        return steps;
    }

    /** Null unless the step is a ride. */
    public TransitDetails getTransitDetails() {
        return transitDetails;
    }

    public static class TransitDetails {
        TransitLine line;
        TransitStop departure_stop, arrival_stop;
        String departureTimeText;
        int num_stops;

        public TransitLine getTransitLine() {
            return line;
        }

        public TransitStop getDeparture_stop() {
            return departure_stop;
        }

        public TransitStop getArrival_stop() {
            return arrival_stop;
        }

        public String getDepartuteTimeText() {
            return departureTimeText;
        }

        public int getNum_stops() {
            return num_stops;
        }
    }

    public static class TransitLine {
        String name, short_name, color;
        Vehicle vehicle;

        public String getName() {
            return name;
        }

        /** Null when the line has no short name. */
        public String getShort_name() {
            return short_name;
        }

        /** "#rrggbb", or null when the line has no colour. */
        public String getColor() {
            return color;
        }

        public Vehicle getVehicle() {
            return vehicle;
        }
    }

    public static class Vehicle {
        String type;

        /** BUS, TRAM, TROLLEYBUS, SUBWAY, HEAVY_RAIL, ... */
        public String getType() {
            return type;
        }
    }

    public static class TransitStop {
        String name;

        public String getName() {
            return name;
        }
    }
}
