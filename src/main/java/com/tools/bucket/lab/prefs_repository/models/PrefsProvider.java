/*
 * Supplies preference keys mapped to default values for PrefsRepository.init.
 */
package com.tools.bucket.lab.prefs_repository.models;

import java.util.HashMap;

public interface PrefsProvider {
    public HashMap<String, Object> getInitialKeysAndValues();
}
