package org.cocos2dx.cpp;

import android.app.Activity;

/**
 * Stand-in for the game's activity, which the cocos2d-x engine runs and which is not rebuilt here.
 * AppObbExtension hands over to it once the expansion file is in place.
 */
public class AppActivity extends Activity {
}
