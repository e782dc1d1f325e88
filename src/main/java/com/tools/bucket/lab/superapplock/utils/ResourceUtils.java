package com.tools.bucket.lab.superapplock.utils;

public class ResourceUtils {

    /**
     * Looks up a resource id by its field name in an R class, for example
     * getResourcesIdWithName(R.drawable.class, "ic_guest_profile"). Returns 0, which is never a
     * valid id, when there is no such field.
     */
    public static int getResourcesIdWithName(Class<?> rClass, String name) {
        try {
            return rClass.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
