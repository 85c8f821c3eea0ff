/*
 * Unit checks for four helpers: how PackageRanker orders entries and weights them, the static
 * fallback index of AdFallbackManager, how AudioFocusHelper passes focus changes on to its
 * listener, and Analytics staying inert when enabled. Each test runs after a Host reset with the
 * application context.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 20: the helpers PackageRanker, AdFallbackManager, AudioFocusHelper and analytics. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Context context;

    @Before
    public void start() {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * A ResolveScore over a ResolveInfo whose only field set is the package name, which ties a1
     * and a2 to one package.
     */
    private static ResolveScore score(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        return new ResolveScore(info);
    }

    private static UsageRecord use(String pkg) {
        return new UsageRecord(new ComponentName(pkg, pkg + ".Main"), 1f);
    }

    @Test
    public void packageRankerPutsRecentAndFrequentFirst() {
        ResolveScore a1 = score("a"), b = score("b"), a2 = score("a"), c = score("c");
        List components = new ArrayList(Arrays.asList(a1, b, a2, c));
        // Oldest first; "x" matches no component and does not damp the ones before it.
        List history = Arrays.asList(use("c"), use("b"), use("a"), use("b"), use("x"));
        new PackageRanker(null).rank(components, history);
        // The expected weights fit each matching use adding 0.95 raised to the number of matching
        // uses after it: c is 0.95^3 = 0.857375, b is 0.95^2 + 1 = 1.9025, and a is 0.95, while x
        // counts for nothing. Sorting by weight gives b, a2, c, and a1, the earlier entry for
        // package a, stays at 0.
        assertEquals(Arrays.asList(b, a2, c, a1), components);
        assertEquals(1.9025f, b.weight, 1e-5f);
        assertEquals(0.95f, a2.weight, 1e-5f);
        assertEquals(0.857375f, c.weight, 1e-5f);
        assertEquals(0f, a1.weight, 0f);
    }

    @Test
    public void adFallbackIndexAdvancesPerCallAndResets() throws Exception {
        // The index is a static field, so reflection reads it with getInt(null).
        Field index = AdFallbackManager.class.getDeclaredField("fallbackIndex");
        index.setAccessible(true);
        AdFallbackManager manager = new AdFallbackManager();
        manager.resetFallback();
        // A null parent leaves the index at 0; each call with a parent below moves it up by one.
        manager.showNextFallback(null);
        assertEquals(0, index.getInt(null));
        View parent = new View(context);
        for (int i = 1; i <= 3; i++) {
            manager.showNextFallback(parent);
            assertEquals(i, index.getInt(null));
        }
        manager.resetFallback();
        assertEquals(0, index.getInt(null));
    }

    @Test
    public void audioFocusGainAndLossReachTheListener() {
        final StringBuilder events = new StringBuilder();
        AudioFocusHelper helper = new AudioFocusHelper(context, new AudioFocusListener() {
            public void onFocusLost(boolean canDuck) {
                events.append("lost:").append(canDuck).append(' ');
            }

            public void onFocusGained() {
                events.append("gained ");
            }
        });
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        // The shadow keeps the last focus request, whose listener is the one the helper handed to
        // the system.
        AudioManager.OnAudioFocusChangeListener system = shadowOf(helper.audioManager).getLastAudioFocusRequest().listener;
        for (int change : new int[] {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_GAIN,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS, 99}) {
            system.onAudioFocusChange(change);
        }
        assertEquals("lost:true gained lost:false lost:false ", events.toString());
        assertTrue(helper.abandonFocus());
    }

    @Test
    public void analyticsStaysOff() {
        // Kept to check that init leaves the default uncaught-exception handler as it was.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Analytics.init(context);
        Analytics.setTrackingEnabled(context, true);
        Analytics.activityStart(context, "Podcast");
        Analytics.trackEvent("Podcast", "Refresh", null);
        Analytics.activityStop(context);
        // Even with tracking enabled and calls made, the tracker holds no application context.
        assertNull(AnalyticsTracker.getInstance().appContext);
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }
}
