/*
 * Parcelable record for a line: numeric ids and a project code, a code and descriptions, start,
 * end and size ints, the list of its Routes, a master line id, and favorite and master booleans.
 * It can be built empty, from a description, or from an int and a description. It is written to a
 * Parcel and rebuilt from one field by field.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Used to keep Lines data.
 * A Line has many bus routes.
 */
public class Lines implements Parcelable {


    private int LINE_ID;
    private int PROJ_CODE;
    private String LINE_CODE;
    private String LINE_DESCR;
    private String LINE_DESCR_ENG;
    private int LINE_START;
    private int LINE_END;
    private int LINE_SIZE;
    private List<Routes> RouteLines;
    private int MASTERLINE_ID;
    private boolean isFavorite;
    private boolean isMaster;

    /**
     * The int argument is stored in LINE_ID, not in the String LINE_CODE field; all other fields
     * keep their defaults of 0, null or false.
     */
    public Lines(int LINE_CODE, String LINE_DESCR) {
        this.LINE_ID = LINE_CODE;
        this.LINE_DESCR = LINE_DESCR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(LINE_ID);
        parcel.writeInt(PROJ_CODE);
        parcel.writeString(LINE_CODE);
        parcel.writeString(LINE_DESCR);
        parcel.writeString(LINE_DESCR_ENG);
        parcel.writeInt(LINE_START);
        parcel.writeInt(LINE_END);
        parcel.writeInt(LINE_SIZE);
        // writeList writes each Routes element by value, so every element must itself be writable
        // to a Parcel; a null list is written as null and reads back as null.
        parcel.writeList(RouteLines);
        parcel.writeInt(MASTERLINE_ID);
        // Booleans are written as ints, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        parcel.writeInt((isFavorite) ? 1:0);
        parcel.writeInt((isMaster) ? 1:0);

    }

    public static final Parcelable.Creator<Lines> CREATOR
            = new Parcelable.Creator<Lines>() {
        public Lines createFromParcel(Parcel in) {
            return new Lines(in);
        }

        public Lines[] newArray(int size) {
            return new Lines[size];
        }
    };

    /**
     * Chains to the no-arg constructor, then reads the fields in the order writeToParcel writes
     * them; any mismatch would shift every later value. The Routes class loader lets readArrayList
     * rebuild the route objects.
     */
    private Lines(Parcel in) {
        this();
        LINE_ID = in.readInt();
        PROJ_CODE = in.readInt();
        LINE_CODE = in.readString();
        LINE_DESCR = in.readString();
        LINE_DESCR_ENG = in.readString();
        LINE_START = in.readInt();
        LINE_END = in.readInt();
        LINE_SIZE = in.readInt();
        RouteLines = in.readArrayList(Routes.class.getClassLoader());
        MASTERLINE_ID = in.readInt();
        isFavorite = (in.readInt() == 1);
        isMaster = (in.readInt() ==1);
    }

    public int getMASTERLINE_ID() {
        return MASTERLINE_ID;
    }

    public void setMASTERLINE_ID(int MASTERLINE_ID) {
        this.MASTERLINE_ID = MASTERLINE_ID;
    }

    public String getLINE_DESCR_ENG() {
        return LINE_DESCR_ENG;
    }

    public void setLINE_DESCR_ENG(String LINE_DESCR_ENG) {
        this.LINE_DESCR_ENG = LINE_DESCR_ENG;
    }

    public List<Routes> getRouteLines() {
        return RouteLines;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getRouteLines.
     */
    public void setRouteLines(List<Routes> routeLines) {
        RouteLines = routeLines;
    }

    public Lines() {
    }

    public Lines(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    public int getLINE_ID() {
        return LINE_ID;
    }

    public void setLINE_ID(int LINE_ID) {
        this.LINE_ID = LINE_ID;
    }

    public int getPROJ_CODE() {
        return PROJ_CODE;
    }

    public void setPROJ_CODE(int PROJ_CODE) {
        this.PROJ_CODE = PROJ_CODE;
    }

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    public String getLINE_DESCR() {
        return LINE_DESCR;
    }

    public void setLINE_DESCR(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    public int getLINE_START() {
        return LINE_START;
    }

    public void setLINE_START(int LINE_START) {
        this.LINE_START = LINE_START;
    }

    public int getLINE_END() {
        return LINE_END;
    }

    public void setLINE_END(int LINE_END) {
        this.LINE_END = LINE_END;
    }

    public int getLINE_SIZE() {
        return LINE_SIZE;
    }

    public void setLINE_SIZE(int LINE_SIZE) {
        this.LINE_SIZE = LINE_SIZE;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
