package kr.co.brivivex.baristar;

import android.app.Application;

/**
 * Base of the application object of an app built on the framework.
 */
public class BNAppDelegate extends Application {
}
