/*
 * Stateless static helpers for tab sizing, package checks, date parsing, dp conversion, the
 * clipboard and clearing the cache directory.
 */
package sakh.com.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ContentHelper {

    /**
     * Tabs fill the width when they fit on the screen, and scroll when they don't.
     */
    public static void setTabLayoutMode(Context context, TabLayout tabLayout) {
        // Measuring in scrollable mode with a spec of 0, which is UNSPECIFIED, gives the tabs'
        // natural total width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.measure(0, 0);
        // For example, tabs totalling 900 px on a 1080 px wide screen become fixed and fill the
        // width, while tabs totalling 1200 px stay scrollable.
        if (tabLayout.getMeasuredWidth() <= context.getResources().getDisplayMetrics().widthPixels) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Calendar getCalendarFromString(String date, String format) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // Parses with the device locale and time zone; a date that does not match the format
        // throws a ParseException to the caller.
        calendar.setTime(new SimpleDateFormat(format, Locale.getDefault()).parse(date));
        return calendar;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, so 16 dp at a density of 2.75 gives 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void copyToClipBoard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, "Скопировано в буфер обмена", Toast.LENGTH_SHORT).show();
    }

    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    /**
     * Deletes depth first, so each subdirectory is emptied before its own delete; the directory
     * passed in, such as the cache root, is itself kept.
     */
    private static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children) {
                if (child.isDirectory())
                    deleteDir(child);
                child.delete();
            }
    }
}
