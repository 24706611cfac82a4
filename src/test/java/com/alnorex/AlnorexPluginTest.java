/*
 * Checks the plugin's WeChat sharing, logout and Unity bridge under Robolectric by reading Android
 * log lines back. The API that WXAPIFactory returns logs "registerApp" and each "sendReq" under
 * the tag "WeChat", and UnityPlayer logs each message under "Unity". Because register runs before
 * each test, the registration line comes before any request a test makes.
 */
package com.alnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlnorexPluginTest {
    private final AlnorexPlugin plugin = AlnorexPlugin.instance();

    @Before
    public void register() {
        // The plugin is expected to hand back this same activity from getActivity, as
        // bridgesToUnity asserts.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        plugin.RegisterWeixinApi("wx42");
    }

    // what the WeChat stand-in logged: registration first, then each request
    private List<ShadowLog.LogItem> wechat() {
        return ShadowLog.getLogsForTag("WeChat");
    }

    /**
     * The newest WeChat line must match "sendReq " plus the pattern as a whole, for example
     * "sendReq text123 scene=1 title=null description=hello thumb=0 text=hello". On a mismatch the
     * assertion shows that line, and callers get the matcher back to read groups.
     */
    private Matcher lastRequest(String pattern) {
        List<ShadowLog.LogItem> logs = wechat();
        Matcher m = Pattern.compile("sendReq " + pattern).matcher(logs.get(logs.size() - 1).msg);
        assertTrue(logs.get(logs.size() - 1).msg, m.matches());
        return m;
    }

    @Test
    public void registersWithWeChat() {
        assertEquals("registerApp wx42", wechat().get(0).msg);
    }

    @Test
    public void sharesText() {
        // An empty description sends nothing, so only the registration line is logged.
        plugin.ShareToWechat(0, "T", "", null, null, 0);
        assertEquals(1, wechat().size());
        // The title "T" is not carried into a text message, and the text equals the description.
        plugin.ShareToWechat(0, "T", "hello", null, null, 1);
        lastRequest("text\\d+ scene=1 title=null description=hello thumb=0 text=hello");
    }

    @Test
    public void sharesAnImageFromAUrlOrAFile() throws Exception {
        // A URL goes into imageUrl with no thumbnail.
        plugin.ShareToWechat(1, null, null, null, "http://img.example/a.png", 0);
        lastRequest("image\\d+ scene=0 title=null description=null thumb=0 imageUrl=http://img.example/a.png");

        File file = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A readable file goes into imagePath, and the 300x200 PNG yields a thumbnail of more than
        // zero bytes.
        plugin.ShareToWechat(1, null, null, null, file.getPath(), 1);
        Matcher m = lastRequest("image\\d+ scene=1 title=null description=null thumb=(\\d+) imagePath=" + Pattern.quote(file.getPath()));
        assertTrue(Integer.parseInt(m.group(1)) > 0);

        // A path that does not exist sends nothing: the count stays at registration plus two
        // images.
        plugin.ShareToWechat(1, null, null, null, file.getPath() + ".gone", 1);
        assertEquals(3, wechat().size());
    }

    @Test
    public void sharesMusicVideoAndWebPages() {
        String[] kinds = {"music", "video", "webpage"};
        for (int type = 2; type <= 4; type++) {
            plugin.ShareToWechat(type, "Title", "Text", null, "http://media.example/" + type, 1);
            lastRequest(kinds[type - 2] + "\\d+ scene=1 title=Title description=Text thumb=0 " + kinds[type - 2] + "Url=http://media.example/" + type);
        }
    }

    @Test
    public void sharesALink() {
        plugin.ShareToWechat2("Title", "Text", "http://page.example/", 0);
        // The link is sent as a webpage whose transaction is digits with no kind prefix.
        lastRequest("\\d+ scene=0 title=Title description=Text thumb=0 webpageUrl=http://page.example/");
    }

    @Test
    public void logoutRemovesCookies() {
        CookieManager.getInstance().setCookie("https://example.com", "sid=1");
        assertTrue(CookieManager.getInstance().hasCookies());
        // Logout is expected to clear the cookie set above.
        plugin.Logout(0);
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void bridgesToUnity() {
        assertSame(UnityPlayer.currentActivity, plugin.getActivity());
        plugin.UnitySendMessage("Game", "OnShared", "ok");
        // UnityPlayer joins the object, method and message with single spaces.
        assertEquals("Game OnShared ok", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
