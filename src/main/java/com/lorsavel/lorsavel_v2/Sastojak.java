/*
 * Carries one ingredient between screens as a Parcelable, writing and reading its fields in the
 * same order: id, naziv, kolicina.
 */
package com.lorsavel.lorsavel_v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ingredient: its id on the server, its name and, inside a recipe, its amount.
 */
public class Sastojak implements Parcelable {
    private int id;
    private String naziv;
    private String kolicina;

    public Sastojak(int id, String naziv, String kolicina) {
        this.id = id;
        this.naziv = naziv;
        this.kolicina = kolicina;
    }

    /**
     * For an ingredient taken from a list without an amount. id must be a decimal integer string,
     * or Integer.parseInt throws NumberFormatException; kolicina stays null until setKolicina.
     */
    public Sastojak(String id, String naziv) {
        this(Integer.parseInt(id), naziv, null);
    }

    /**
     * Reads back in writeToParcel's order; a null naziv or kolicina survives the trip as null.
     */
    protected Sastojak(Parcel in) {
        this(in.readInt(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<Sastojak> CREATOR = new Parcelable.Creator<Sastojak>() {
        public Sastojak createFromParcel(Parcel in) {
            return new Sastojak(in);
        }

        public Sastojak[] newArray(int size) {
            return new Sastojak[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(naziv);
        parcel.writeString(kolicina);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getKolicina() {
        return kolicina;
    }

    /**
     * Sets the amount once the ingredient is put into a recipe.
     */
    public void setKolicina(String kolicina) {
        this.kolicina = kolicina;
    }

    @Override
    public String toString() {
        return "Sastojak{" +
                "id=" + id +
                ", naziv='" + naziv + '\'' +
                ", kolicina='" + kolicina + '\'' +
                '}';
    }
}
