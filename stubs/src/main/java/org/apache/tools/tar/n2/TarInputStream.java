/* Stand-in for the in-house patched copy of Ant's tar classes (org.apache.tools.tar.n2): hands on to Ant's org.apache.tools.tar. */
package org.apache.tools.tar.n2;

import java.io.IOException;
import java.io.InputStream;

public class TarInputStream extends org.apache.tools.tar.TarInputStream {
    private boolean fastScan;

    public TarInputStream(InputStream is) {
        super(is);
    }

    /** With fast scan on, directory entries are passed over: only files are returned. */
    public void setFastScan(boolean fastScan) {
        this.fastScan = fastScan;
    }

    @Override
    public TarEntry getNextEntry() throws IOException {
        org.apache.tools.tar.TarEntry entry = super.getNextEntry();
        while (entry != null && fastScan && entry.isDirectory()) {
            entry = super.getNextEntry();
        }
        return entry == null ? null : new TarEntry(entry);
    }
}
