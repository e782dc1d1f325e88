/*
 * Declares a single method that returns an App; each implementation decides how it is obtained.
 */
package com.tools.bucket.lab.foreground_app_checker.models.providers.base;

import com.tools.bucket.lab.foreground_app_checker.models.App;

public interface ForegroundAppProvider {
    App getForegroundApp();
}
