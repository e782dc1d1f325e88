package com.tools.bucket.lab.foreground_app_checker.models;

/**
 * The package and activity class of a foreground app; className may be null or empty when only
 * the package is known.
 */
public class App {
    private final String packageName;
    private final String className;

    public App(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof App)) {
            return false;
        }
        App app = (App) o;
        return equals(packageName, app.packageName) && equals(className, app.className);
    }

    @Override
    public int hashCode() {
        return 31 * (packageName != null ? packageName.hashCode() : 0) + (className != null ? className.hashCode() : 0);
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
