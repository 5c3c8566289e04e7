package com.dordario.screenrecorder.base.base_interface;

import java.util.ArrayList;

public interface DeleteMediaSuccess {
    void deleteSuccess(boolean hasPermission, int fileCount, ArrayList<String> paths);
}
