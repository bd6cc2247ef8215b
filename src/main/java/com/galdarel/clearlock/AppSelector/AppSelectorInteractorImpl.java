/*
 * Keeps the selection state in the default SharedPreferences: a string set of blocked package
 * names, plus the lock length, the confirmation flag and the select-all flag. It also builds the
 * list of launchable apps. loadAppList queries launcher activities on a new thread and compares a
 * hash of their package names with the one saved alongside the last list. On a match it returns
 * the Gson-cached list; otherwise it rebuilds the list, writes each icon to a private file, sorts
 * by label and caches the result. addItem, removeItem and addItemBulk each read the stored set,
 * change a copy and write it back with a size counter. purgeBlockedFromNonInstalled relies on
 * calling emptyLockedList and then addItemBulk, in that order.
 */
package com.galdarel.clearlock.AppSelector;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galdarel.clearlock.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSelectorInteractorImpl implements AppSelectorInteractor {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Uses the app-wide default preferences file, so any other code reading keys such as
     * blockedPackages or lockLength shares this state.
     */
    public AppSelectorInteractorImpl(final Context context, final OnSelectorChangesListener listener){
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isItemLocked(String packageName){
        return getBlockedPackages().contains(packageName);
    }

    @Override
    public boolean isAllSelected(){
        return preferences.getBoolean("isAllSelected", false);
    }


    @SuppressWarnings("all")
    @Override
    public void loadAppList(final OnSelectorChangesListener listener) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        (new Thread(new Runnable(){

            @Override
            public void run() {
                List<ResolveInfo> appInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

                // The hash covers every launcher activity before filtering, so installing or
                // removing any launchable app invalidates the cache, even one that filterList
                // would drop.
                int hash = getHash(appInfoList);

                // On a hit no icons are written; the thumbnail files from the earlier build are
                // reused.
                if (isCacheUpToDate(hash)){
                    listener.onListLoaded(getListFromCache());
                } else {

                    appInfoList = filterList(appInfoList);

                    final List<App> appList = new ArrayList<>();

                    // A package with several launcher activities yields one App entry per
                    // activity, and each entry rewrites the same icon file.
                    for (ResolveInfo app: appInfoList){
                        String label = app.loadLabel(context.getPackageManager()).toString();
                        App appObj = new App(app.activityInfo.packageName, label);
                        appList.add(appObj);

                        //Save thumb on internal storage
                        Drawable drawable = app.loadIcon(context.getPackageManager());
                        Bitmap bitmap = drawableToBitmap(drawable);
                        // Failures are caught inside saveToInternalStorage, so one icon that
                        // cannot be written does not stop the loop.
                        saveToInternalStorage(bitmap, app.activityInfo.packageName);
                    }

                    Collections.sort(appList, new App.LabelComp());

                    // The callback comes first, so the cache and its hash are stored only after
                    // the listener returns.
                    listener.onListLoaded(appList);

                    saveToCache(appList, hash);
                }
            }
        })).start();
    }

    @Override
    public void addItem(String packageName){

        SharedPreferences.Editor editor = preferences.edit();
        // A copy: getStringSet's result must not be changed in place, as a write may be reading it.
        Set<String> blockedList = new HashSet<>(getBlockedPackages());
        blockedList.add(packageName);
        editor.putStringSet("blockedPackages", blockedList);
        editor.putInt("setSize", blockedList.size() + 1);
        editor.apply();
    }

    @Override
    public void addItemBulk(List itemsToAdd) {
        if(itemsToAdd != null){
            SharedPreferences.Editor editor = preferences.edit();
            // A copy, so a refused element leaves the stored set as it was.
            Set<String> blockedList = new HashSet<>(getBlockedPackages());

            for(Object item : itemsToAdd){
                if(item instanceof App){
                    blockedList.add(((App) item).getPackageName());
                }else if(item instanceof String){
                    blockedList.add((String) item);
                }else{
                    throw new ClassCastException("List must contain either elements of class App or String");
                }
            }

            editor.putStringSet("blockedPackages", blockedList);
            editor.putInt("setSize", blockedList.size() + 1);
            editor.commit();
        }
    }


    @Override
    public void removeItem(String packageName){

        SharedPreferences.Editor editor = preferences.edit();
        Set<String> blockedList = new HashSet<>(getBlockedPackages());
        blockedList.remove(packageName);
        editor.putStringSet("blockedPackages", blockedList);
        editor.putInt("setSize", blockedList.size() + 1);
        editor.apply();
    }

    @Override
    public void emptyLockedList(){
        final SharedPreferences.Editor editor = preferences.edit();
        final Set<String> blockedList = new HashSet<>();
        editor.putStringSet("blockedPackages", blockedList);
        editor.commit();
    }

    @Override
    public void saveTime(int minutes) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lockLength", minutes);
        editor.apply();
    }

    @Override
    public void saveAskAgain(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isConfirmationRequired", !value);
        editor.apply();
    }

    @Override
    public void saveAllSelected(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAllSelected", value);
        editor.commit();
    }


    /**
     * Collects the package of every activity that handles the home intent, that is, the installed
     * home-screen apps; an empty query yields an empty list.
     */
    private List<String> getLaunchersPackageNames(){

        List<String> returnList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = packageManager.queryIntentActivities(i, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo app : list) {
                String appName = app.activityInfo.packageName;
                returnList.add(appName);
            }
        }

        return returnList;
    }

    /***
     * Removes items that don't need to be cached to the list
     * @param appsList list with all apps installed on the user's device
     * @return filtered list
     */
    private List<ResolveInfo> filterList(List<ResolveInfo> appsList) {
        List<ResolveInfo> returnList = new ArrayList<>();

        List<String> launchers = getLaunchersPackageNames();
        List phoneDialers = getPhoneDialerPackages();

        for (ResolveInfo app : appsList) {
            String packageName = app.activityInfo.packageName;
            // Drops home-screen apps, dial handlers, this app's own package and one fixed package
            // name, keeping the input order.
            if (!launchers.contains(packageName) && !phoneDialers.contains(packageName) && !packageName.equals(context.getPackageName()) && !packageName.equals("com.google.android.launcher")) {
                returnList.add(app);
            }
        }

        return returnList;
    }

    /**
     * Collects packages of activities that answer a dial request; the tel: data is what lets
     * dialer activities match the intent.
     */
    private List getPhoneDialerPackages(){
        List<String> returnList = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:123456"));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo app : list) {
                String appName = app.activityInfo.packageName;
                returnList.add(appName);
            }
        }

        return returnList;
    }

    /**
     * Sums String.hashCode of each package name with int wrap-around, so order does not matter and
     * a name counted twice adds twice. For packages "a" (97) and "b" (98) the result is 97 + 98 +
     * 1 = 196. The final +1 makes an empty list give 1, which differs from the 0 that
     * isCacheUpToDate uses when no hash is stored.
     */
    private int getHash(List<ResolveInfo> appInfoList) {

        int hash = 0;

        for (ResolveInfo info : appInfoList){
           hash += info.activityInfo.packageName.hashCode();
        }

        hash += 1;

        return hash;
    }

    /**
     * With no saved hash the default 0 is compared, so a first run rebuilds the list unless the
     * computed hash happens to be 0.
     */
    private boolean isCacheUpToDate(int hash){
        int hashInSP = preferences.getInt("cacheHash", 0);
        return hashInSP == hash;
    }

    /**
     * Hash and JSON go through one editor, so they are saved together; apply() means the disk
     * write finishes later.
     */
    private void saveToCache(List<App> appList, int hash){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cacheHash", hash);
        Gson gson = new Gson();
        String json = gson.toJson(appList);
        editor.putString("appNames", json);
        editor.apply();
    }

    /**
     * The TypeToken carries the element type App, which Gson needs to build App objects instead of
     * generic maps.
     */
    private List<App> getListFromCache(){
        Gson gson = new Gson();
        Type listType = new TypeToken<List<App>>() {}.getType();
        String listAsJson = preferences.getString("appNames", "");
        return gson.fromJson(listAsJson, listType);
    }

    /**
     * Writes one file per package under the app's private thumbnails directory, overwriting any
     * earlier file. The name ends in .jpg while the data is PNG, for which the quality value is
     * ignored. Any exception is printed and swallowed.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String packageName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("thumbnails", Context.MODE_PRIVATE);
        File mypath = new File(directory, packageName + ".jpg");

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the BitmapDrawable's own bitmap when it has one. Otherwise it draws into a new
     * ARGB_8888 bitmap of the intrinsic size, or 1x1 when a size is not positive, as for drawables
     * that report -1. Drawing sets the drawable's bounds to the bitmap size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public List<String> getDefaultBlockedApps() {
        ArrayList<String> packages = new ArrayList<>();

        packages.add("com.facebook.katana");
        packages.add("com.instagram.android");
        packages.add("com.snapchat.android");
        packages.add("com.twitter.android");

        packages.add("com.google.android.youtube");
        packages.add("com.devhd.feedly");
        packages.add("com.netflix.mediaclient");
        packages.add("com.tumblr");
        packages.add("com.supercell.clashofclans");
        packages.add("com.skype.raider");
        packages.add("com.tinder");

        packages.add("com.amazon.mShop.android");
        packages.add("com.pinterest");
        packages.add("com.amazon.mShop.android.shopping");

        packages.add("flipboard.app");
        packages.add("com.drippler.android.updates");
        packages.add("com.ebay.mobile");
        packages.add("com.amazon.kindle");
        packages.add("com.linkedin.android");
        packages.add("com.google.android.apps.magazines");
        packages.add("com.sec.pcw");
        packages.add("com.google.android.videos");
        packages.add("org.telegram.messenger");
        packages.add("com.google.android.apps.inbox");

        packages.add("com.android.browser");
        packages.add("com.sec.android.app.sbrowser");

        packages.add("com.facebook.orca");
        packages.add("org.zwanoo.android.speedtest");
        packages.add("com.sec.android.app.samsungapps");
        packages.add("com.samsung.everglades.video");
        packages.add("com.vlingo.midas");
        packages.add("com.google.android.apps.messaging");
        packages.add("com.google.android.apps.photos");
        packages.add("com.whatsapp");

        packages.add("com.google.android.play.games");
        packages.add("com.google.android.apps.books");
        packages.add("com.android.email");
        packages.add("com.google.android.apps.plus");
        packages.add("com.google.android.talk");
        packages.add("com.android.chrome");
        packages.add("com.android.vending");
        packages.add("com.google.android.gm");
        packages.add("com.android.mms");
        packages.add("com.google.android.gms");
        packages.add("com.google.android.apps.maps");
        packages.add("com.google.android.music");
        packages.add("com.google.android.googlequicksearchbox");
        packages.add("com.google.android.apps.docs");

        packages.add("com.sec.android.app.music");
        packages.add("com.sec.android.gallery3d");
        packages.add("com.android.gallery3d");
        packages.add("com.spotify.music");
        packages.add("com.sec.android.app.camera");
        packages.add("com.google.android.apps.genie.geniewidget");
        packages.add("com.sec.android.app.popupcalculator");
        packages.add("com.ideashower.readitlater.pro");
        packages.add("com.tripadvisor.tripadvisor");
        packages.add("com.estrongs.android.pop");
        packages.add("org.mozilla.firefox");
        packages.add("com.ninegag.android.app");
        packages.add("com.mxtech.videoplayer.ad");
        packages.add("com.cleanmaster.mguard");
        packages.add("nl.sanomamedia.android.nu");
        packages.add("com.google.android.apps.docs.editors.docs");
        packages.add("com.google.earth");
        packages.add("com.amazon.venezia");
        packages.add("com.samsung.helphub");
        packages.add("com.samsung.groupcast");
        packages.add("com.google.android.street");
        packages.add("net.zedge.android");
        packages.add("com.google.android.apps.paidtasks");
        packages.add("com.google.android.GoogleCamera");

        packages.add("com.quora.android");
        packages.add("cm.aptoide.pt");
        packages.add("com.sec.chaton");
        packages.add("kik.android");
        packages.add("com.android.deskclock");
        packages.add("jp.naver.line.android");

        return packages;
    }

    @Override
    public void purgeBlockedFromNonInstalled(List<App> listToCompare) {
        Set<String> set = getBlockedPackages();

        // Keeps only the blocked packages that are in the installed list.
        List<String> list = new ArrayList<>();
        for (App app: listToCompare){
            if(set.contains(app.getPackageName())){
                list.add(app.getPackageName());
            }
        }

        emptyLockedList();
        addItemBulk(list);
    }

    /**
     * Returns the preferences' own set or a new empty one; callers that change it work on a
     * HashSet copy.
     */
    private Set<String> getBlockedPackages(){
        return preferences.getStringSet("blockedPackages", new HashSet<String>());
    }
}
