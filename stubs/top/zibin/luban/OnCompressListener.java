// Stand-in for the listener of the Luban image-compression library (not on any served registry):
// the called members only.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
