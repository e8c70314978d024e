// Stand-in for PictureSelector v2's result callback: the picked media, a cancel, or a file over the size limit.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();

    void onOverSizeFile(T file);
}
