/*
 * No-argument callback the implementer runs to bring its list up to date.
 */
package com.dordario.screenrecorder.base.base_interface;

public interface OnUpdateList {
    void update();
}
