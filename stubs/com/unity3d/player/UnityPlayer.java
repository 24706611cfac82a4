// A plain stand-in for the Unity engine's player, which no registry serves: only what the plugin uses.
// Unity sets currentActivity to the game's activity; a message to the game is logged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; Unity calls the named method on the named game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
