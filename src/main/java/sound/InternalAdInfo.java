/*
 * Collects apps to advertise that have no launch intent on the device. addIfNotInstalled appends
 * entries to one lazily created static list, and getAll returns that same shared list to every
 * caller.
 */
package sound;

import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Equality and hash use packageName and icon only; labelId is ignored.
 */
public class InternalAdInfo
{
    /**
     * When true, the install check looks for packageName plus ".debug", but the stored entry keeps
     * the plain packageName.
     */
    private static boolean debugMode;
    String packageName;
    int icon, labelId;
    static ArrayList<InternalAdInfo> pendingApps;

    public InternalAdInfo(String packageName, int icon, int labelId) {
        this.packageName = packageName;
        this.icon = icon;
        this.labelId = labelId;
    }

    /**
     * Adding the same app twice appends it twice; the list does not filter duplicates.
     */
    public static void addIfNotInstalled(PackageManager packageManager, String packageName, int icon, int labelId) {
        String launchPackageName = debugMode ? packageName + ".debug" : packageName;
        // getLaunchIntentForPackage returns null when the package is absent or has no launchable
        // activity, and both cases count as not installed.
        boolean isInstalled = packageManager.getLaunchIntentForPackage(launchPackageName) != null;
        if (!isInstalled) {
            InternalAdInfo item = new InternalAdInfo(packageName, icon, labelId);
            InternalAdInfo.getAll().add(item);
        } else {
            Log.d("InternalAds", "This app is already installed, ignore it: " + packageName);
        }
    }

    /**
     * The list is created on first access, so callers always get a non-null list that they can
     * modify.
     */
    public static ArrayList<InternalAdInfo> getAll() {
        if (pendingApps == null) {
            pendingApps = new ArrayList<InternalAdInfo>();
        }
        return pendingApps;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLabelId() {
        return labelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || InternalAdInfo.class != o.getClass()) return false;

        InternalAdInfo item = (InternalAdInfo) o;

        // Compares icon before the string. Both this and hashCode need a non-null packageName.
        if (icon != item.icon) return false;
        return packageName.equals(item.packageName);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal entries hash alike: 31 times
        // the packageName hash, plus icon.
        int result = packageName.hashCode();
        result = 31 * result + icon;
        return result;
    }

    @Override
    public String toString() {
        return "InternalAds{" +
                "packageName='" + packageName + '\'' +
                ", icon=" + icon +
                '}';
    }
}
