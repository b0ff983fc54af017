package com.velberia.shiyou.omnisdk.project.callback

/**
 * Result of a runtime permission request; PermissionManager forwards the EasyPermissions outcome
 * here with the request code and the permissions concerned.
 */
interface PermissionCallback {
    fun onPermissionsGranted(requestCode: Int, perms: List<String>)
    /**
     * A request that is partly granted can reach both methods, each with its own part of the
     * permissions.
     */
    fun onPermissionsDenied(requestCode: Int, perms: List<String>)
}
