/*
 * Stand-in for the K4LVideoTrimmer library's listener (the library isn't served).
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();
}
