package com.jalnoria.eber.driver.models.datamodels;

/**
 * One row of the permissions screen: the Android permissions it asks for together, how it is
 * shown, whether the app can't go on without it, and whether it is granted.
 */
public class PermissionEntity {

    /**
     * All permissions in the array are asked for and shown as one row. The array is stored as
     * given.
     */
    public final String[] permissions;
    public final int ic_res_id;
    public final String title;
    public final String description;
    public final boolean isRequired;
    /**
     * Refreshed by the adapter from the granted permissions.
     */
    public boolean isEnabled;

    /**
     * isEnabled starts false and is left for the adapter to fill.
     */
    public PermissionEntity(String[] permissions, int ic_res_id, String title, String description,
                            boolean isRequired) {
        this.permissions = permissions;
        this.ic_res_id = ic_res_id;
        this.title = title;
        this.description = description;
        this.isRequired = isRequired;
    }
}
