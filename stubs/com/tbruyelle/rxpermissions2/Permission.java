// Stands in for com.tbruyelle.rxpermissions2.Permission (RxPermissions, not served): one
// permission's answer.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    /**
     * No shouldShowRequestPermissionRationale field here, unlike the RxPermissions class.
     */
    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
