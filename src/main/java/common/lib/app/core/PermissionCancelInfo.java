/*
 * Carries the refused permission names to PermissionCanceled handlers; the list is kept as given.
 */
package common.lib.app.core;

import java.util.List;

public class PermissionCancelInfo {

    private final List<String> permissions;

    public PermissionCancelInfo(List<String> permissions) {
        this.permissions = permissions;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
