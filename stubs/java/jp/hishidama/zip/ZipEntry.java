/*
 * Replacement for the encrypted-zip reader's entry (jp.hishidama.zip), which no registry serves:
 * one zip4j file header.
 */
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {
    final FileHeader header;

    ZipEntry(FileHeader header) {
        this.header = header;
    }

    public String getName() {
        return header.getFileName();
    }
}
