// Stand-in for Google Analytics' Logger: the log level that decides whether sent hits are logged.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int INFO = 1;
        public static final int ERROR = 3;
    }
}
