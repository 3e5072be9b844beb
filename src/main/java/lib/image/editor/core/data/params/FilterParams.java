/*
 * Holds the filter choices as three ints that can be copied, compared, reset and passed through a
 * Parcel.
 */
package lib.image.editor.core.data.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter screen's choices: the light overlay and the texture (index 0 is none), and the source
 * they were made for. The frame editor keeps one as its frame params.
 */
public class FilterParams implements Parcelable {
    public int overlayIndex;
    public int textureIndex;
    public int sourceId;

    public FilterParams() {
    }

    /**
     * Goes through copyFrom, so a field added there is covered by both.
     */
    public FilterParams(FilterParams other) {
        copyFrom(other);
    }

    public void copyFrom(FilterParams other) {
        overlayIndex = other.overlayIndex;
        textureIndex = other.textureIndex;
        sourceId = other.sourceId;
    }

    /**
     * Clears the choices but keeps sourceId, so the params still name the same source.
     */
    public void reset() {
        overlayIndex = 0;
        textureIndex = 0;
    }

    /**
     * sourceId counts too, so the same choices made for another source compare as different.
     */
    public boolean isDifferent(FilterParams other) {
        return overlayIndex != other.overlayIndex || textureIndex != other.textureIndex || sourceId != other.sourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel: overlay, texture, source.
        out.writeInt(overlayIndex);
        out.writeInt(textureIndex);
        out.writeInt(sourceId);
    }

    public static final Creator<FilterParams> CREATOR = new Creator<FilterParams>() {
        @Override
        public FilterParams createFromParcel(Parcel in) {
            FilterParams params = new FilterParams();
            params.overlayIndex = in.readInt();
            params.textureIndex = in.readInt();
            params.sourceId = in.readInt();
            return params;
        }

        @Override
        public FilterParams[] newArray(int size) {
            return new FilterParams[size];
        }
    };
}
