/*
 * Bridges a Unity game to Android services. The constructor uses reflection to find UnityPlayer's
 * currentActivity field and its UnitySendMessage method; getActivity and UnitySendMessage fall
 * back to the _activity field or to logging when those lookups failed. The other public methods
 * launch WebViewActivity with a sign-in URL, clear WebView cookies on logout, and build WeChat SDK
 * share requests. RegisterWeixinApi must run before any share method, because every share sends
 * through the wxApi it creates.
 */
package com.alnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlnorexPlugin {
    /**
     * Callers pass this enum's ordinal as messageType, so 0 means text and 4 means webpage; any
     * other value makes values()[messageType] throw ArrayIndexOutOfBoundsException.
     */
    public enum WechatMessageType {
        WXMESSAGE_TYPE_TEXT,
        WXMESSAGE_TYPE_IMG,
        WXMESSAGE_TYPE_MUSIC,
        WXMESSAGE_TYPE_VIDEO,
        WXMESSAGE_TYPE_WEBPAGE
    }

    private static final String TAG="AlnorexPlugin";
    /**
     * These reflection handles stay null when their lookup in the constructor did not succeed, and
     * the methods below test them for null before use.
     */
    private Class _unityPlayerClass=null; 
    private Method _unitySendMessageMethod=null; 
    private Field _unityPlayerActivityField=null; 
    private static AlnorexPlugin _instance = null;
    
    /**
     * Fallback returned by getActivity when the Unity field is unavailable or reading it throws.
     */
    public Activity _activity = null;
    
    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static AlnorexPlugin instance()
    {
        if (_instance == null)
        {
            _instance = new AlnorexPlugin();
        }
        
        return _instance;
    }
    
    public AlnorexPlugin() 
    {
         // Lookups run in order: class, then field, then method. A failure at one step skips the
         // later steps, so a missing currentActivity field also leaves UnitySendMessage
         // unresolved.
         try
         {
             _unityPlayerClass= Class.forName("com.unity3d.player.UnityPlayer");
             _unityPlayerActivityField= _unityPlayerClass.getField("currentActivity");
             _unitySendMessageMethod= _unityPlayerClass.getMethod("UnitySendMessage", String.class,String.class,String.class);
         }
         catch(ClassNotFoundException e)
         {
             Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
         }
         catch(NoSuchFieldException e)
         {
             Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
         }
         catch(Exception e)
         {
             Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
         }
    }
    
    public Activity getActivity()
    {
        if(_unityPlayerActivityField != null) 
        {
            try
            {
                // currentActivity is read as a static field, so the object argument plays no part
                // in the result.
                return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
            }
            catch(Exception e)
            {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }
        
        
        return _activity;
    }
    
    public void UnitySendMessage(String go, String m, String p) 
    {
        if(_unitySendMessageMethod != null) 
        {
            try
            {
                // Invoked with a null receiver, as for a static method.
                _unitySendMessageMethod.invoke(null,go, m, p);
            }
            catch(IllegalArgumentException e)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch(IllegalAccessException e)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch(InvocationTargetException e)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        }
        else 
        {
            // Without Unity the message is only logged and not delivered.
            Log.i(TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
        }
    }
    
    public void StartWebView(int openPlatformType, String url) {
    	
    	// The extra keys "platformtype" and "url" must match what WebViewActivity.onCreate reads;
    	// openPlatformType is a WebViewActivity.PlatformType ordinal.
    	Intent startIntent = new Intent(getActivity(), WebViewActivity.class);
        startIntent.putExtra("platformtype", openPlatformType);
        startIntent.putExtra("url", url);
        getActivity().startActivity(startIntent);
    }
    
    public void Logout(int openPlatformType) 
    {
   		// Removes every WebView cookie whatever the platform, so sessions left by the sign-in
   		// pages are dropped; any failure is only logged.
   		try {
   			CookieSyncManager.createInstance(getActivity());
   			CookieManager cookieManager = CookieManager.getInstance();
       		cookieManager.removeAllCookie();
   		} catch (Exception e) {
   			Log.d("Error", "Clear cookie failed");
   		}
    }
    
    private IWXAPI wxApi;
    
    public void RegisterWeixinApi(String appId)
    {
		// Must be called before sharing, since wxApi stays null until this runs.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), appId);
		
		wxApi.registerApp(appId);
		
		Log.d("test","RegisterWeixinApi");
    }
    
    /**
     * Same as ShareToWechatWithText: always shares a webpage message.
     */
    public void ShareToWechat2(String title, String msgText, String url, int scene) 
    {
    	ShareToWechatWithText(title, msgText, url, scene);
    }
    
    public void ShareToWechat(int messageType, String title, String msgText, String thumbImgPath, String url, int scene) 
    {
    	WXMediaMessage msg = null;
    	SendMessageToWX.Req req = null;
    	
    	// Dispatches on the ordinal; every branch fills msg and req, then the shared tail below
    	// sets the scene and sends.
    	WechatMessageType msgType = WechatMessageType.values()[messageType];
    	
    	if(msgType == WechatMessageType.WXMESSAGE_TYPE_TEXT)
    	{
    		// Empty or null text returns without sending anything.
    		if (msgText == null || msgText.length() == 0) 
    		{
    			return;
    		}
    		
    		WXTextObject textObj = new WXTextObject();
    		textObj.text = msgText;
    		
    		msg = new WXMediaMessage();
    		msg.mediaObject = textObj;
    		msg.description = msgText;
    		
    		req = new SendMessageToWX.Req();
    		req.transaction = buildTransaction("text");
    	}
    	else if (msgType == WechatMessageType.WXMESSAGE_TYPE_IMG)
    	{	
    			// the image is taken from url: either a remote address or a local file path
    			if (url.startsWith("http"))
    			{
    				WXImageObject wxImg = new WXImageObject();
    				wxImg.imageUrl = url;
    	    		msg = new WXMediaMessage();
    	    		msg.mediaObject = wxImg;
    			}
    			else
    			{
    				File imgFile = new File(url);
    				if(imgFile.exists()) 
    				{
    					msg = new WXMediaMessage();

    					// The full bitmap is scaled to a 150x150 thumbnail whatever its aspect
    					// ratio, and is recycled at once because only the thumbnail is kept;
    					// bmpToByteArray recycles the thumbnail.
    					Bitmap bmp = BitmapFactory.decodeFile(url);
    					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    					bmp.recycle();
    					msg.thumbData = bmpToByteArray(thumbBmp, true);
    					
    					WXImageObject wxImg = new WXImageObject();
        				wxImg.setImagePath(url);
        				msg.mediaObject = wxImg;
    				}
    				else
    				{
    					// A missing local file returns without sending.
    					return;
    				}
    			}
    			
        		req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("image");
    	}
    	else if (msgType == WechatMessageType.WXMESSAGE_TYPE_MUSIC)
    	{
    		WXMusicObject music = new WXMusicObject();
    		music.musicUrl = url;
    		
    		msg = new WXMediaMessage();
    		msg.mediaObject = music;
    		msg.title = title;
    		msg.description = msgText;
    		
    		req = new SendMessageToWX.Req();
    		req.transaction = buildTransaction("music");
    	}
    	else if (msgType == WechatMessageType.WXMESSAGE_TYPE_VIDEO)
    	{
    		WXVideoObject video = new WXVideoObject();
    		video.videoUrl = url;
    		
    		msg = new WXMediaMessage(video);
    		msg.title = title;
    		msg.description = msgText;
    		
    		req = new SendMessageToWX.Req();
    		req.transaction = buildTransaction("video");
    	}
    	else if (msgType == WechatMessageType.WXMESSAGE_TYPE_WEBPAGE)
    	{
    		WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = url;
    		
    		msg = new WXMediaMessage(webpage);
    		msg.title = title;
    		msg.description = msgText;
    		
    		req = new SendMessageToWX.Req();
    		req.transaction = buildTransaction("webpage");
    	}
		
    	// scene is passed through unchanged and chooses the WeChat destination the request
    	// targets.
    	req.message = msg;
		req.scene = scene;
	
		wxApi.sendReq(req);
    }
    
    public void ShareToWechatWithText(String title, String msgText, String url, int scene) 
    {
    	Log.d("test","Begin ShareToWechatWithText");
    	
		WXWebpageObject webpage = new WXWebpageObject();
		Log.d("test","create WXWebpageObject()");
		webpage.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = msgText;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is a bare millisecond timestamp, with no type prefix as buildTransaction
        // would add.
        req.transaction = String.valueOf(System.currentTimeMillis()); 
		req.message = msg;
		req.scene = scene;
	
		wxApi.sendReq(req);
    }
    
    private String buildTransaction(final String type) 
    {
    	// The type prefix is joined to the current milliseconds, so "image" at 1234 ms gives
    	// "image1234"; a null type gives just "1234".
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private static final int THUMB_SIZE = 150;
    /**
     * Encodes the bitmap as PNG into memory, optionally recycles it, and returns the bytes. A
     * failure when closing the stream is printed and does not lose the result.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) 
    {
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    	if (needRecycle) 
    	{
    		bmp.recycle();
    	}

    	byte[] result = output.toByteArray();
    	try 
    	{
    		output.close();
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}

    	return result;
    }
    
}
