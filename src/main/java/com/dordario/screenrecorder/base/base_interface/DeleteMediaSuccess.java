/*
 * Callback taking a flag, a file count and a list of path strings.
 */
package com.dordario.screenrecorder.base.base_interface;

import java.util.ArrayList;

public interface DeleteMediaSuccess {
    void deleteSuccess(boolean allDeleted, int fileCount, ArrayList<String> paths);
}
