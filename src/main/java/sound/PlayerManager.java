/*
 * Base for a sound player. The constructor calls loadSounds, which turns the int fields from
 * getSoundFields into SoundItems keyed by short key. rebuildKeys then fills a pool of keys not yet
 * drawn. pickRandom draws current from that pool without repetition until it is empty, then
 * refills it. buildRelated builds a shuffled results list of the given item plus up to count-1
 * distinct others, and prepare runs the draw then the list. Because loadSounds runs in the base
 * constructor, subclass overrides of getSoundFields and shouldCheckResources execute before
 * subclass field initializers.
 */
package sound;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class PlayerManager {
    /**
     * Keyed by the short key built in loadSounds, such as "cat_01".
     */
    protected HashMap<String, SoundItem> items;
    /**
     * Keys not yet drawn since the last refill; drawing removes them.
     */
    protected List<String> remainingKeys;

    /**
     * Replaced by every buildRelated call, and null until the first one.
     */
    protected List<SoundItem> results;
    protected SoundItem current;

    protected PlayerManager(Context ctx) {
        loadSounds(ctx);
    }

    protected static int getDrawableId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    /**
     * Copies all keys, so every item becomes drawable again; does nothing before items exist.
     */
    protected void rebuildKeys() {
        if (items != null) {
            remainingKeys = new ArrayList<String>(items.keySet());
        }
    }

    public SoundItem getCurrentItem(){
        if (current == null) {
            pickRandom();
        }
        return current;
    }

    /**
     * With three items, three draws give three different items, and the fourth draw refills the
     * pool first.
     */
    protected SoundItem pickRandom() {
        if (items == null || remainingKeys == null) {
            return null;
        }

        if (remainingKeys.size() == 0){
            rebuildKeys();
        }

        // Math.random is in [0,1), so the index stays within the list: with size 4 and 0.8, 3.2
        // truncates to 3.
        int index = (int) (Math.random() * remainingKeys.size());
        Log.d("PlayerManager", "random index : " + index);
        current = items.get(remainingKeys.get(index));
        remainingKeys.remove(index);
        return current;
    }

    public List<SoundItem> getResults() {
        return results;
    }

    /**
     * Ensures current exists, so the related list always has a base item.
     */
    protected List<SoundItem> pickRelated(int count) {
        if (current == null) {
            pickRandom();
        }
        return buildRelated(current, count);
    }

    protected List<SoundItem> buildRelated(SoundItem withItem, int count) {
        results = new ArrayList<SoundItem>();

        // Returns an empty list rather than null when sounds were not loaded.
        if (items == null || remainingKeys == null) {
            return results;
        }

        List<String> keys = new ArrayList<String>(items.keySet());

        results.add(withItem);
        // Removes by value because getId returns a String, so the base item cannot be drawn again.
        keys.remove(withItem.getId());

        SoundItem item;
        int index;

        // Runs count-1 times, and every draw removes its key, so there are no duplicates. If keys
        // run out, the list is shorter: count 4 with only 2 items gives 2 entries. A count of 1 or
        // less gives only withItem.
        for (int i = 1; i < count; i++) {
            if (keys.size() > 0) {
                index = (int) (Math.random() * keys.size());
                item = items.get(keys.get(index));
                results.add(item);
                keys.remove(item.getId());
            }
        }

        // Shuffling moves the base item away from position 0, so its place in results is random.
        Collections.shuffle(results);
        return results;
    }

    /**
     * Should the resources of each sound :
     * drawable.pix_xxxx_xxxx
     * string.tts_xxxx
     * be checked while loading
     * @return true to check the resources
     */
    public abstract boolean shouldCheckResources();
    public abstract Field[] getSoundFields();
    public abstract boolean isEnabled();

    protected void loadSounds(Context ctx) {
        items = new HashMap<String, SoundItem>();

        Field[] fields = getSoundFields();

        int snd;
        String key;
        String[] parts;
        SoundItem item;

        for(Field f : fields) {
            // Synthetic fields are not declared in source and are skipped.
            if (f.isSynthetic()) {
                continue;
            }
            snd = 0;
            try {
                // For a static field the argument is ignored. On either exception snd stays 0 and
                // the item is still created.
                snd = f.getInt(f);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            key = f.getName();
            // A name such as sound_cat_01 gives the key "cat_01", the name "cat" and the drawable
            // "pix_cat_01". A name with fewer than three parts is skipped.
            parts = key.split("_");
            String prefix = parts[0];
            if (prefix == null || !prefix.startsWith("sound")
                    || parts.length < 3) {
                Log.d("PlayerManager", "Ignore resource : " + key);
                continue;
            }
            // Only parts 1 and 2 form the key, so sound_cat_01_b and sound_cat_01 collide and the
            // later put overwrites the earlier entry.
            String shortKey = parts[1] + "_" + parts[2];
            // getIdentifier returns 0 when no pix_ drawable of that name exists.
            item = new SoundItem(shortKey, parts[1], snd, getDrawableId(ctx, "pix_" + shortKey));
            items.put(item.getId(), item);
            Log.d("PlayerManager", key + "(" + item.toString() + ")");

            // These checks only log; an item with missing resources stays in items.
            if (shouldCheckResources()) {
                ImageView itemImage = new ImageView(ctx);
                try {
                    itemImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(ctx, item.getImageId()));
                } catch (Exception e) {
                    Log.e("PlayerManager", "Missing resource image: " + item.toString());
                }


                // Built from the name, so all items sharing parts[1] share one tts string.
                String stringKey = "tts_" + item.getName();
                int stringId = ctx.getResources().getIdentifier(stringKey, "string", ctx.getPackageName());
                try {
                    ctx.getResources().getString(stringId);
                } catch (Resources.NotFoundException  e) {
                    Log.e("PlayerManager", "Missing resource tts in string (" + stringKey + "): " + item.toString());
                }
            }
        }

        // Fills the pool with every loaded key so that the first pickRandom can draw.
        rebuildKeys();

    }
    public void prepare(int pictureCount) {
        // Draws a new current first, so pickRelated skips its own draw and results always contain
        // this new item.
        pickRandom();
        pickRelated(pictureCount);
    }

}
