/*
 * Drives WebViewActivity the way the game reaches it. open calls StartWebView and builds the
 * screen from the intent that fired, and pageStarted feeds a URL to the screen's WebViewClient and
 * then reads the newest Unity log line. The tests fix which platform number gives which title and
 * which redirect forms close the screen with an AuthCallback. They also check that the back key
 * reports UserCancel.
 */
package com.alnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * open sets this field, and view and pageStarted read it, so open must come first.
     */
    private WebViewActivity activity;

    // as the game calls it: the plugin asks Android for the screen, which is built from that intent
    private WebViewActivity open(int platformType, String url) {
        // A fresh launcher activity means getNextStartedActivity sees only the intent that this
        // open call fires.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        AlnorexPlugin.instance().StartWebView(platformType, url);
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private <T extends android.view.View> T view(String id) {
        // Views are found by resource name, such as "webView" or "textView1", through
        // getIdentifier.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    // the web view starts a page, as it does when the provider redirects
    private String pageStarted(String url) {
        WebView webView = view("webView");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Returns null while no Unity message exists. Unity lines build up across opens within a
        // test, so the newest one is returned.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void showsThePlatformAndLoadsTheUrl() {
        open(7, "https://example.com/authorize");
        assertEquals("Twitter", ((TextView) view("textView1")).getText().toString());
        assertEquals("https://example.com/authorize", shadowOf((WebView) view("webView")).getLastLoadedUrl());
    }

    @Test
    public void aRedirectSendsAuthCallbackAndCloses() {
        open(6, "https://example.com/authorize");
        // Platform 6 forwards the query after "?".
        assertEquals("Facebook AuthCallback code=abc&state=1", pageStarted("https://cb.example/?code=abc&state=1"));
        assertTrue(activity.isFinishing());

        open(0, "https://example.com/authorize");
        // Platform 0 forwards the fragment after "#".
        assertEquals("SinaWeibo AuthCallback access_token=t&expires_in=9", pageStarted("https://cb.example/#access_token=t&expires_in=9"));
        assertTrue(activity.isFinishing());

        open(8, "https://example.com/authorize");
        // Platform 8 keeps only oauth_token and oauth_verifier and drops x=1.
        assertEquals("Linkedin AuthCallback oauth_token=k&oauth_verifier=v", pageStarted("https://cb.example/?x=1&oauth_token=k&oauth_verifier=v"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherPagesJustLoad() {
        open(4, "https://example.com/authorize");
        // For platform 4, neither a plain page nor the oauth parameters that close platform 8
        // trigger a callback, so the screen stays open.
        assertEquals(null, pageStarted("https://example.com/login"));
        assertEquals(null, pageStarted("https://cb.example/?oauth_token=k&oauth_verifier=v"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBackKeySendsUserCancel() {
        open(3, "https://example.com/authorize");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The callback names the platform, and UserCancel replaces the parameters.
        assertEquals("Kaixin AuthCallback UserCancel", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
