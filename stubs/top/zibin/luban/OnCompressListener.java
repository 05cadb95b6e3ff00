// Stand-in for the absent image compression library top.zibin.luban: what a compression reports, on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
