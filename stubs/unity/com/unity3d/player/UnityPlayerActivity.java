// Stand-in for Unity's own UnityPlayerActivity, the host activity that a Unity game
// launches and that the plug-in's notification opens. Unity is not rebuilt here:
// this empty Activity only lets the plug-in compile and run under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
