/*
 * Parcelable value object for a master line with its ID, code, description, Complex value and
 * favourite state, so it can travel in Intents and Bundles. writeToParcel and the private Parcel
 * constructor read and write the fields in the same order: int, string, string, int, then the
 * favourite flag as an int.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A master line groups one or more Lines (table MasterLines).
 */
public class MasterLine implements Parcelable {

    private int ID;
    private String Code;
    private String Description;
    private int Complex;
    private boolean isFavorite;

    public MasterLine() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes. A new field must be added at the same
     * place in both methods, or every later field is read from the wrong position.
     */
    private MasterLine(Parcel in) {
        ID = in.readInt();
        Code = in.readString();
        Description = in.readString();
        Complex = in.readInt();
        isFavorite = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ID);
        parcel.writeString(Code);
        parcel.writeString(Description);
        parcel.writeInt(Complex);
        // The flag travels as 1 for true and 0 for false; the constructor treats only 1 as true.
        parcel.writeInt((isFavorite) ? 1 : 0);
    }

    /**
     * Required by the Parcelable contract: Android looks up this static field to rebuild
     * MasterLine objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<MasterLine> CREATOR
            = new Parcelable.Creator<MasterLine>() {
        public MasterLine createFromParcel(Parcel in) {
            return new MasterLine(in);
        }

        public MasterLine[] newArray(int size) {
            return new MasterLine[size];
        }
    };

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setComplex(int complex) {
        Complex = complex;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
