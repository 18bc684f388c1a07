/*
 * Records the read status of one chapter, identified by Bible version id, book number and chapter
 * number, together with a sender string. toMap flattens it into a string-keyed map, and it can
 * also be parceled to pass between Android components. writeToParcel and the Parcel constructor
 * must keep the same field order, including the presence byte that comes before the nullable id.
 */
package br.com.cysarel.biblialib.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * CapituloLido é um objeto de visão (view object, VO) com o estado de leitura de um capítulo.
 */
public class CapituloLido implements Parcelable {

    private Long bibliaId;
    private int bookNumber;

    private int chapterNumber;

    private int status;

    /**
     * Starts as an empty string with the no-argument constructor, but the full constructor and the
     * setter may store null, which writeString and readString carry through.
     */
    private String deviceSender = "";

    public CapituloLido() {
    }

    public CapituloLido(Long bibliaId, int bookNumber, int chapterNumber, int status , String deviceSender) {
        this.bibliaId = bibliaId;
        this.bookNumber = bookNumber;
        this.chapterNumber = chapterNumber;
        this.status = status;
        this.deviceSender = deviceSender;
    }

    protected CapituloLido(Parcel in) {
        // A leading byte of 0 means the id was null; any other value means a long follows,
        // matching the flag that writeToParcel writes.
        bibliaId = in.readByte() == 0 ? null : in.readLong();
        bookNumber = in.readInt();
        chapterNumber = in.readInt();
        status = in.readInt();
        deviceSender = in.readString();
    }

    public static final Creator<CapituloLido> CREATOR = new Creator<CapituloLido>() {
        @Override
        public CapituloLido createFromParcel(Parcel in) {
            return new CapituloLido(in);
        }

        @Override
        public CapituloLido[] newArray(int size) {
            return new CapituloLido[size];
        }
    };

    public Long getBibliaId() {
        return this.bibliaId;
    }

    public void setBibliaId(Long bibliaId) {
        this.bibliaId = bibliaId;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setDeviceSender(String deviceSender) {
        this.deviceSender = deviceSender;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Int fields are boxed as Integer values; bibliaId and deviceSender are put as they are, so
     * the map may hold null for either.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("bibliaId", bibliaId);
        result.put("bookNumber", bookNumber);
        result.put("chapterNumber", chapterNumber);
        result.put("status", status);
        result.put("deviceSender", deviceSender);
        return result;
    }

    @Override
    public String toString() {
        // deviceSender is left out of this text, although toMap and the parcel both include it.
        return "CapituloLido{" +
                "bibliaId=" + bibliaId +
                ", bookNumber=" + bookNumber +
                ", chapterNumber=" + chapterNumber +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so a flag byte records whether an id follows: 0 for null, 1
        // followed by the eight-byte value. For example, a null id writes only the 0 byte before
        // bookNumber.
        if (bibliaId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(bibliaId);
        }
        dest.writeInt(bookNumber);
        dest.writeInt(chapterNumber);
        dest.writeInt(status);
        dest.writeString(deviceSender);
    }
}
