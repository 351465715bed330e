// Stand-in for the multidex library's MultiDexApplication: on API 21 and later the runtime loads
// every dex file itself, so there is nothing to install and this is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
