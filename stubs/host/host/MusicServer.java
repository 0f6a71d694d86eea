/*
 * Stand-in for the music file server (the tests and the start only): it zips the placeholder
 * .mp3 files of stubs/data/music, encrypted with the password constant MusicDownloadService holds
 * as written, and serves the zip at SERVER_URL's path with its Content-Length. It can be made to
 * answer 404, to be down, or to serve the zip with one byte of its data changed.
 */
package host;

import com.sun.net.httpserver.HttpExchange;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import jp.co.fenvelin.android.gussurin.utils.MusicDownloadService;

public final class MusicServer {
    private static final URI URL = URI.create(MusicDownloadService.SERVER_URL);
    private static byte[] zip;
    private static volatile boolean notFound;
    private static volatile boolean broken;

    private MusicServer() {
    }

    public static synchronized void start() throws Exception {
        if (zip == null) {
            zip = makeZip();
            Network.server().createContext(URL.getPath(), MusicServer::handle);
        }
        answer();
    }

    /** Back to serving the zip. */
    public static void answer() {
        notFound = false;
        broken = false;
        Network.setDown(URL.getHost(), false);
    }

    public static void answerNotFound() {
        notFound = true;
    }

    /** The whole zip, but a byte inside an entry's data is changed, as a damaged download. */
    public static void answerBroken() {
        broken = true;
    }

    public static void goDown() {
        Network.setDown(URL.getHost(), true);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (notFound) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = zip.clone();
            if (broken) {
                body[body.length / 2] ^= 0x55;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] makeZip() throws Exception {
        Path music = Paths.get(MusicServer.class.getResource("/music").toURI());
        File file = new File(Files.createTempDirectory("stand-in-music").toFile(), "musics_01.zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zipFile = new ZipFile(file, MusicDownloadService.ZIP_PASSWORD.toCharArray());
             Stream<Path> files = Files.list(music)) {
            for (Path mp3 : (Iterable<Path>) files.sorted()::iterator) {
                zipFile.addFile(mp3.toFile(), parameters);
            }
        }
        return Files.readAllBytes(file.toPath());
    }
}
