/*
 * Single-method callback that receives one list position as an int.
 */
package com.dordario.screenrecorder.base.base_interface;

public interface IReloadFileDelete {
    void reload(int position);
}
