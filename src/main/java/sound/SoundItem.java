/*
 * Holds one sound entry: its short key, name, sound value and drawable id. It also holds a
 * background color that is looked up once by resource name and then cached.
 */
package sound;

import android.content.Context;
import android.graphics.Color;

public class SoundItem {
    public String soundKey;
    public String name;
    public int soundId;
    public int imageId;
    /**
     * Null either before the lookup or after one that found no color; colorResolved tells the two
     * apart.
     */
    public Integer cachedColor;

    private boolean colorResolved = false;

    public SoundItem(String id, String label, int sound, int image) {
        this.soundKey = id;
        this.name = label;
        this.soundId = sound;
        this.imageId = image;
        this.cachedColor = null;
    }

    public Integer getColor(Context context, Class bonusClass) {
        if (colorResolved) {
            return cachedColor;
        }
        // Set before the lookup, so a failed lookup is not retried and later calls return the
        // cached null.
        colorResolved = true;
        // 0 means no background color could be resolved
        int color = 0;

        // A name of "cat" gives "color_background_pix_cat", so items with the same name share one
        // color.
        String colorId = "color_background_pix_" + getName();

        try {
            int iColorId = context.getResources().getIdentifier(colorId, "color", context.getPackageName());
            // ContextCompat.getColor yields an ARGB int, such as 0xff336699, which becomes
            // "#ff336699" and parses back to the same value. A missing resource throws, and the
            // exception is caught, leaving color 0.
            color = Color.parseColor("#" + Integer.toHexString(android.support.v4.content.ContextCompat.getColor(context, iColorId)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0, whether from failure or a transparent black color, is reported as null.
        if (color == 0) {
            cachedColor = null;
        } else {
            cachedColor = color;
        }
        return cachedColor;
    }


    public String getId() {
        return soundKey;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public int getSoundId() {
        return soundId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SoundItem.class != o.getClass()) return false;

        SoundItem item = (SoundItem) o;

        // Treats two null names as equal; the other fields must match exactly.
        if (getName() == null ? item.getName() != null : !getName().equals(item.getName())) return false;
        if (getSoundId() != item.getSoundId()) return false;
        if (getImageId() != item.getImageId()) return false;
        return getId().equals(item.getId());

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal items hash alike; name must
        // be non-null here.
        int result = getId().hashCode();
        result = 31 * result + getName().hashCode();
        result = 31 * result + getSoundId();
        result = 31 * result + getImageId();
        return result;
    }

    @Override
    public String toString() {
        return "Item{" +
                "id='" + soundKey + '\'' +
                ", name=" + name +
                ", soundId=" + soundId +
                ", imageId=" + imageId +
                '}';
    }
}
