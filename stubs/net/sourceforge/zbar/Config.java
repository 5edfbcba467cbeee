// Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native libraries don't load on the JVM:
// the configuration names the app passes to ImageScanner.setConfig.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
