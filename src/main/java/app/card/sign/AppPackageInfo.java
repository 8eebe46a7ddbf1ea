/*
 * Lazily fetches this app's PackageInfo, including meta-data, through the given Activity and
 * caches it.
 */
package app.card.sign;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPackageInfo {
    public Activity activity;
    public PackageInfo packageInfo;

    public AppPackageInfo(Activity activity) {
        this.activity = activity;
        this.packageInfo = null;
    }

    public final PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // If the lookup throws, the cache stays null and the next call tries again.
        if (this.packageInfo == null) {
            this.packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
        }
        return this.packageInfo;
    }
}
