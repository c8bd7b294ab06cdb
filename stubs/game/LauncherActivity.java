package game;

import android.app.Activity;

/** Stand-in for the game's own launcher activity, which a notification's tap opens. */
public class LauncherActivity extends Activity {
}
