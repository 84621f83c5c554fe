/* Stand-in for the in-house patched copy of Ant's tar classes (org.apache.tools.tar.n2): hands on to Ant's org.apache.tools.tar. */
package org.apache.tools.tar.n2;

public class TarEntry extends org.apache.tools.tar.TarEntry {
    public TarEntry(org.apache.tools.tar.TarEntry entry) {
        super(entry.getName());
        setSize(entry.getSize());
        setModTime(entry.getModTime());
        setMode(entry.getMode());
    }
}
