/*
 * Shows a sign-in page in a WebView and watches each page start for an OAuth result. It forwards
 * the result to a Unity GameObject chosen by platform, calling "AuthCallback", and then closes.
 * The platform comes from the "platformtype" extra as a PlatformType ordinal. That ordinal indexes
 * both platformGameObjects and platformNames, so all three must keep the same order. Pressing back
 * reports "UserCancel" instead.
 */
package com.alnorex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class WebViewActivity extends Activity 
{
	
	public class CustomWebViewClient extends WebViewClient {
  	
  	    @Override
  	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
  	    	// Checks run in order: "code=", then "access_token", then "oauth_verifier" for Twitter
  	    	// or LinkedIn only. The first match sends everything from the key to the end of the
  	    	// URL, so "…?state=1&code=abc" sends "code=abc".
  	    	int index = url.indexOf("code=");
  	    	if (index>=0)
  	    	{
  	    		UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", url.substring(index)); 
  	    		// The activity is finished as soon as a result is seen, and the page start is
  	    		// still passed on to super.
  	    		WebViewActivity.this.finish();
  	    		
  	    		super.onPageStarted (view, url, favicon);
  	    		
  	    	}
  	    	else
  	    	{
  	    		index = url.indexOf("access_token");
  	    		if (index>=0)
  	    		{
  	    			UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", url.substring(index)); 
  	  	    		WebViewActivity.this.finish();
  		    		super.onPageStarted (view, url, favicon);
  	    		}
  	    		else if(url.indexOf("oauth_verifier")>=0 && 
  	    				(platformType==PlatformType.PLATFORM_TWITTER || platformType==PlatformType.PLATFORM_LINKEDIN))
  	    		{
  	    			// In this case the payload starts at "oauth_token", not at "oauth_verifier".
  	    			index = url.indexOf("oauth_token");
  		    		UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", url.substring(index));
  		    		WebViewActivity.this.finish();
  		    		super.onPageStarted (view, url, favicon);
  	    		}
  	    		else
  	    		{
  	    			super.onPageStarted (view, url, favicon);
  	    		}
  	    	}
  	    }
  	}

    public enum PlatformType 
    {
        PLATFORM_SINAWEIBO,
        PLATFORM_TENCENTWEIBO,
        PLATFORM_RENREN,
        PLATFORM_KAIXIN,
        PLATFORM_DOUBAN,
        PLATFORM_WEIXIN,
        PLATFORM_FACEBOOK,
        PLATFORM_TWITTER,
        PLATFORM_LINKEDIN,
        PLATFORM_FOURSQUARE,
        PLATFORM_GOOGLEPLUS,
        PLATFORM_QZONE
    }
    
    /**
     * Unity GameObject names that receive AuthCallback, in PlatformType order.
     */
    String[] platformGameObjects = {"SinaWeibo", "TencentWeibo", "Renren", "Kaixin", "Douban", 
    								"Weixin", "Facebook", "Twitter", "Linkedin", "Foursquare", 
    								"GooglePlus", "QZone"};
    
    /**
     * Titles shown in mTextView, in the same PlatformType order.
     */
    String[] platformNames = {"新浪微博", "腾讯微博", "人人网", "开心网", "豆瓣", "微信",
    						"Facebook", "Twitter", "Linkedin", "Foursquare", "GooglePlus", "QQ空间"};
    
	private WebView mWebView;
	private TextView mTextView;
	
    PlatformType platformType;
    String oauthUrl;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 
		// Resources are found by name; getIdentifier returns 0 when a name is absent.
		int layoutID = getResourceId("activity_main", "layout");
		int webViewID = getResourceId("webView", "id");
		int textViewID = getResourceId("textView1", "id");
		 
		setContentView(layoutID);
		 
        mWebView = this.findViewById (webViewID);
        mTextView = this.findViewById (textViewID);
        
        mWebView.getSettings().setSavePassword(false);
        // A missing extra defaults to 0, which selects the first platform.
        int intType = getIntent().getIntExtra("platformtype",0);
        platformType = PlatformType.values()[intType];
        mTextView.setText(platformNames[platformType.ordinal()]);
       
        oauthUrl = getIntent().getStringExtra("url");
        mWebView.loadUrl(oauthUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the view references once the activity is gone.
		mWebView = null;
		mTextView = null;
	}
	
	// resources are looked up by name since this library ships without its own R class
	private int getResourceId(String name, String defType)
	{
		int id = getResources().getIdentifier(name, defType, getPackageName());
		Log.d("","id:" + id);
		return id;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		 switch (keyCode) 
		 {
		 	case KeyEvent.KEYCODE_BACK:
		 		// A repeat count of 0 sends the cancel only once while back is held; super still
		 		// handles the key and closes the activity.
		 		if (event.getRepeatCount() == 0)
		 		{
		 			UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", "UserCancel"); 
		 		}
		 		break;
		 }
		 return super.onKeyDown(keyCode, event);
	}
	
}
