/*
 * An immutable value holding a channel's seven string fields, passed between screens either by
 * Java serialization or as a Parcel. writeToParcel and CREATOR must stay in step: the fields are
 * written in constructor argument order and read back in that same order.
 */
package catalog;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One channel of the list. Serializable for the genre screen's intent, Parcelable for the TV
 * playback screen's.
 */
public class Channel implements Serializable, Parcelable {

    private final String name;
    private final String title;
    private final String type;
    private final String imageName;
    private final String url;
    private final String referer;
    private final String genre;

    public Channel(String name, String title, String type, String imageName, String url, String referer, String genre) {
        this.name = name;
        this.title = title;
        this.type = type;
        this.imageName = imageName;
        this.url = url;
        this.referer = referer;
        this.genre = genre;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }

    public String getGenre() {
        return genre;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Adding, removing or reordering a field here needs the same change in createFromParcel,
        // or every later value shifts. For example, swapping url and referer here would hand each
        // value to the other field.
        parcel.writeString(name);
        parcel.writeString(title);
        parcel.writeString(type);
        parcel.writeString(imageName);
        parcel.writeString(url);
        parcel.writeString(referer);
        parcel.writeString(genre);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so each readString lands in the
            // parameter matching its write above.
            return new Channel(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
