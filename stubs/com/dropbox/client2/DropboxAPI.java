/*
 * Stand-in for the Dropbox SDK's API (the SDK isn't served and its server can't be had). putFile
 * stores the bytes in a local folder that stands for the user's Dropbox: the system property
 * dropbox.dir, by default Dropbox under java.io.tmpdir.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private final SESS_T session;

    public static class Entry {
        /**
         * The revision of the stored file, made from its bytes.
         */
        public String rev;
    }

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * Stores length bytes of the stream as path in the user's folder. The last two arguments are
     * not used here.
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev, Object listener) throws IOException {
        if (!session.isLinked())
            throw new IllegalStateException("not signed in");
        File file = new File(System.getProperty("dropbox.dir", System.getProperty("java.io.tmpdir") + "/Dropbox"), path);
        file.getParentFile().mkdirs();
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        long nLeft = length;
        try (OutputStream os = new FileOutputStream(file)) {
            for (int n; nLeft > 0 && (n = is.read(buffer, 0, (int) Math.min(buffer.length, nLeft))) > 0; nLeft -= n) {
                os.write(buffer, 0, n);
                crc.update(buffer, 0, n);
            }
        }
        if (nLeft > 0)
            throw new IOException("the stream ended " + nLeft + " bytes short");
        Entry entry = new Entry();
        // The SDK returns the revision the Dropbox server assigns; here rev is the CRC32 of the
        // bytes in hex, so equal content always gets the same rev.
        entry.rev = Long.toHexString(crc.getValue());
        return entry;
    }
}
