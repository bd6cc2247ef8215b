/*
 * Robolectric tests for the app selector interactor. They cover which installed apps the list
 * offers, when the list comes from the preference cache rather than the package manager, and how
 * the blocked set in default shared preferences changes. loadLabels drives the asynchronous
 * loadAppList and waits for the listener's list before reading labels. Apps are installed into the
 * shadow package manager with TestSupport helpers, and expected lists assume labels sorted without
 * regard to case.
 */
package com.galdarel.clearlock.AppSelector;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdarel.clearlock.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.galdarel.clearlock.TestSupport.filter;
import static com.galdarel.clearlock.TestSupport.installApp;
import static com.galdarel.clearlock.TestSupport.launcher;
import static com.galdarel.clearlock.TestSupport.prefs;
import static com.galdarel.clearlock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSelectorInteractorImplTest {

    private final AppSelectorInteractorImpl interactor = new AppSelectorInteractorImpl(RuntimeEnvironment.getApplication(), null);

    private List<String> loadLabels() throws Exception {
        // The AtomicReference carries the list from the listener to the waiting test thread; null
        // means no list has arrived yet.
        final AtomicReference<List<App>> loaded = new AtomicReference<>();
        interactor.loadAppList(new OnSelectorChangesListener() {
            @Override
            public void onBlockedChanged() {
            }

            @Override
            public void onListLoaded(List<App> list) {
                loaded.set(list);
            }
        });
        // Blocks until the listener has delivered a list.
        waitFor(() -> loaded.get() != null);
        List<String> labels = new ArrayList<>();
        for (App app : loaded.get()) labels.add(app.getLabel());
        return labels;
    }

    @Test
    public void listLeavesOutHomeLaunchersDialersAndThisApp() throws Exception {
        installApp("com.example.mail", "Mail", launcher());
        // Home also declares a home-screen filter and Dialer a dial filter on tel URIs. Each is
        // launchable yet expected to be left out, as are the fourth package and this app.
        installApp("com.example.home", "Home", launcher(), filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME));
        IntentFilter dial = filter(Intent.ACTION_DIAL, Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        installApp("com.example.dialer", "Dialer", launcher(), dial);
        installApp("com.google.android.launcher", "Google launcher", launcher());

        // This app is launchable too, from its manifest.
        assertEquals(Collections.singletonList("Mail"), loadLabels());
    }

    /**
     * Writes a fake cached list under appNames to show when the cache is read, then changes the
     * installed apps to show when it is dropped.
     */
    @Test
    public void appListCacheIsUsedUntilTheInstalledAppsChange() throws Exception {
        installApp("com.example.mail", "Mail", launcher());
        assertEquals(Collections.singletonList("Mail"), loadLabels());
        // The cache is written after the list is handed on.
        waitFor(() -> prefs().contains("cacheHash"));

        // Same apps installed: the list comes from the cache.
        prefs().edit().putString("appNames", "[{\"packageName\":\"com.example.mail\",\"label\":\"Cached\"}]").commit();
        // Only the cached label proves the list came from the cache, since the installed app is
        // still labelled Mail.
        assertEquals(Collections.singletonList("Cached"), loadLabels());

        // The new install changes the installed set, so the list is rebuilt from the package
        // manager. Lower-case chat sorts before Mail because case is ignored.
        installApp("com.example.chat", "chat", launcher());
        assertEquals(Arrays.asList("chat", "Mail"), loadLabels());

        // Both the activity and the package are removed so the shadow package manager no longer
        // lists chat at all.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.removeActivity(new ComponentName("com.example.chat", "com.example.chat.MainActivity"));
        packageManager.removePackage("com.example.chat");
        // The shrunken set again misses the cache, so the list is Mail alone.
        assertEquals(Collections.singletonList("Mail"), loadLabels());
    }

    @Test
    public void purgeWritesTheKeptSetToDisk() throws Exception {
        // com.example.gone is absent from the installed list passed below, so the purge must drop
        // it.
        interactor.addItemBulk(Arrays.asList("com.example.mail", "com.example.gone"));
        List<App> installed = Collections.singletonList(new App("com.example.mail", "Mail"));
        interactor.purgeBlockedFromNonInstalled(installed);
        // Purged again with nothing to remove, the count stays the same.
        interactor.purgeBlockedFromNonInstalled(installed);
        // Reads the preferences file itself rather than SharedPreferences, to check that the purge
        // reached disk and not only memory.
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/com.galdarel.clearlock_preferences.xml");
        String onDisk = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(onDisk.contains("com.example.mail"));
        assertFalse(onDisk.contains("com.example.gone"));
    }

    @Test
    public void addItemBulkRefusesOtherElementsAndKeepsTheSet() {
        interactor.addItem("com.example.mail");
        try {
            // Mixes an Integer into the list; the call is expected to throw ClassCastException.
            interactor.addItemBulk(Arrays.asList("com.example.chat", 42));
            fail("Expected ClassCastException");
        } catch (ClassCastException expected) {
        }
        // The earlier blocked set must survive the failed bulk add unchanged, with nothing from
        // the bad list kept.
        assertEquals(new HashSet<>(Collections.singletonList("com.example.mail")),
                prefs().getStringSet("blockedPackages", null));
    }
}
