/*
 * Replacement for the encrypted-zip reader the app uses (jp.hishidama.zip), which no registry
 * serves: the members MusicDownloadService calls, handing the work on to zip4j.
 */
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class ZipFile {
    private final net.lingala.zip4j.ZipFile zip;

    public ZipFile(File file, String encoding) {
        zip = new net.lingala.zip4j.ZipFile(file);
        zip.setCharset(Charset.forName(encoding));
    }

    public void setPassword(byte[] password) {
        zip.setPassword(new String(password, StandardCharsets.UTF_8).toCharArray());
    }

    /**
     * zip4j checks every entry's CRC as it reads it, whatever this says.
     */
    public void setCheckCrc(boolean checkCrc) {
    }

    public Iterator<ZipEntry> getEntriesIterator() throws IOException {
        Iterator<FileHeader> headers = zip.getFileHeaders().iterator();
        return new Iterator<ZipEntry>() {
            @Override
            public boolean hasNext() {
                return headers.hasNext();
            }

            @Override
            public ZipEntry next() {
                return new ZipEntry(headers.next());
            }
        };
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return zip.getInputStream(entry.header);
    }

    public void close() throws IOException {
        zip.close();
    }
}
