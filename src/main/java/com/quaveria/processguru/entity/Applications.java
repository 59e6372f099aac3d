/*
 * Wraps a single package name as a mutable value object.
 */
package com.quaveria.processguru.entity;

public class Applications {

    private String mApplicationPackageName;

    /**
     * The name stays null until the setter is called.
     */
    public Applications() {}

    public Applications(String applicationPackageName) {
        this.mApplicationPackageName = applicationPackageName;
    }

    public String getApplicationPackageName() {
        return mApplicationPackageName;
    }

    public void setApplicationPackageName(String applicationPackageName) {
        this.mApplicationPackageName = applicationPackageName;
    }
}
