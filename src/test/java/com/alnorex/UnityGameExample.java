/*
 * Runs one game session end to end and streams every log line to standard output. The session
 * registers, shares text, shares a link, opens the sign-in screen, simulates the provider's
 * redirect, then logs out. It asserts nothing; the printed WeChat and Unity lines are its result.
 */
package com.alnorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: plays the Unity game's part, under Robolectric, and prints the log.
// Run it with: mvn -q test -Dtest=UnityGameExample
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void run() {
        // Echoes every log line to the console as it is written.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);

        AlnorexPlugin plugin = AlnorexPlugin.instance();
        plugin.RegisterWeixinApi("wx0123456789abcdef");
        plugin.ShareToWechat(0, "Score", "I scored 120 points!", null, null, 0);
        plugin.ShareToWechat2("Play with me", "A game worth a try", "https://game.example/invite", 1);
        plugin.StartWebView(6, "https://provider.example/oauth/authorize?client_id=1");

        // StartWebView fires an intent from the current activity, and the screen is built from it
        // as Android would.
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = screen.findViewById(screen.getResources().getIdentifier("webView", "id", screen.getPackageName()));
        // A platform 6 redirect carrying a code parameter is what WebViewActivityTest expects to
        // send an AuthCallback and close the screen.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://game.example/callback?code=4f2a9c&state=xyz", null);

        plugin.Logout(6);
    }
}
