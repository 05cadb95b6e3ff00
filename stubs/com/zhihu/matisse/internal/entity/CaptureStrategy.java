// Stand-in for the absent media picker library com.zhihu.matisse: where a photo taken with the camera goes.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    /** authority: the FileProvider through which the camera app is handed the file. */
    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
