/*
 * Drives the WorkingWithFiles plugin end to end. Before each test it builds a Server whose plugins
 * folder sits under a fresh temporary folder, then loads the plugin from target/classes. Tests
 * send command lines through run, which gathers what the sender is told, or call wwfAPI directly.
 * The last two tests register a Recorder to see each event's Causer and the effect of cancelling.
 */
package ru.Galrivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.Galrivan.api.wwfAPI;
import ru.Galrivan.enums.Causer;
import ru.Galrivan.events.DownloadFileEvent;
import ru.Galrivan.events.FileDeleteEvent;

class WorkingWithFilesTest {

    @TempDir
    Path dir;

    private final List<String> said = new ArrayList<>();
    private final wwfAPI api = new wwfAPI();
    private Server server;
    private JavaPlugin plugin;

    // The plugin as the stand-in console loads it, with plugins/ in the temporary folder.
    @BeforeEach
    void start() throws Exception {
        // Constructing the Server also makes it what Bukkit.getServer returns, so
        // JavaPlugin.getCommand looks up commands on this server, not on one from an earlier test.
        server = new Server(dir.resolve("plugins").toFile());
        plugin = server.loadPlugin(new File("target/classes"));
    }

    /**
     * Returns every message the command sends, joined by |: two messages a and b give a|b, and a
     * command that says nothing gives an empty result.
     */
    private String run(String line) {
        said.clear();
        server.dispatchCommand(said::add, line);
        return String.join("|", said);
    }

    /**
     * Creates any parent folders first, and returns the path as text for use in command lines.
     */
    private String file(String name, String content) throws IOException {
        Path path = dir.resolve(name);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, content).toString();
    }

    private String zipWithAFolder() throws IOException {
        Path zip = dir.resolve("a.zip");

        // Closing the stream finishes the archive before anything reads it.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("b.txt"));
            out.write("top".getBytes());
            // A folder entry ahead of its file checks that unzipping handles directory entries as
            // well as files.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/a.txt"));
            out.write("inner".getBytes());
        }

        return zip.toString();
    }

    private void assertUnzipped(Path out) throws IOException {
        assertEquals("top", Files.readString(out.resolve("b.txt")));
        assertEquals("inner", Files.readString(out.resolve("sub/a.txt")));
    }

    @Test
    void startWritesTheDefaultConfig() throws IOException {
        String config = Files.readString(dir.resolve("plugins/WorkingWithFiles/config.yml"));

        assertTrue(config.contains("delete_succe: '&aDeleted {dorf}'"));
    }

    @Test
    void messagesComeFromTheEditedConfigWithColours() throws Exception {
        // Overwrites the config that the first start wrote; start then loads a fresh plugin, which
        // must read this file rather than replace it.
        Files.writeString(dir.resolve("plugins/WorkingWithFiles/config.yml"), "sizeof_succe: '&b{file} holds {size}'\n");
        start();
        String abc = file("abc", "abc");

        // &b turns into the § colour code, and {file} and {size} are filled in, with 3 bytes
        // giving 3 Bytes.
        assertEquals("§b" + abc + " holds 3 Bytes", run("sizeof " + abc));
        // The edited file lacks this message, so it falls back to the defaults in the plugin's own
        // config.yml.
        assertEquals("§cUsage: /filemd5 <file>", run("filemd5"));
    }

    @Test
    void deleteRemovesTheFileOrGivesItsUsage() throws IOException {
        String abc = file("abc", "abc");

        assertEquals("§aDeleted " + abc, run("delete " + abc));
        assertFalse(new File(abc).exists());
        assertEquals("§cCould not delete: " + abc, run("delete " + abc));
        // Bare delete answers with a usage line that, unlike those of listfiles and filemd5, has
        // no colour code.
        assertEquals("/delete <path>", run("delete"));
    }

    @Test
    void listfilesAndListdirsTellFilesFromFolders() throws IOException {
        file("d/a.txt", "a");
        file("d/sub/b.txt", "b");

        // Every name is followed by ", ", the last included, and sub/b.txt shows in neither list,
        // so only the direct children count.
        assertEquals("§aFiles: §fa.txt, ", run("listfiles " + dir.resolve("d")));
        assertEquals("§aFolders: §fsub, ", run("listdirs " + dir.resolve("d")));
        assertEquals("§cUsage: /listfiles <folder>", run("listfiles"));
        assertEquals("§cAn error occurred", run("listfiles " + dir.resolve("none")));
        assertEquals("§cAn error occurred", run("listdirs " + dir.resolve("d/a.txt")));
    }

    @Test
    void readfileNumbersTheLinesOrSaysTheFileIsMissing() throws IOException {
        String text = file("t.txt", "one\n\nthree\n");

        // The text one, an empty line and three, ending in a newline, gives three numbered lines:
        // the empty line keeps number 2, the final newline adds no line, and the output opens with
        // a newline.
        assertEquals("\n§71: §fone\n§72: §f\n§73: §fthree", run("readfile " + text));
        assertEquals("§cNo such file", run("readfile " + dir.resolve("none")));
    }

    @Test
    void loadfileDownloadsTheUrl() throws IOException {
        String url = new File(file("abc", "abc")).toURI().toString();
        Path copy = dir.resolve("copy");

        assertEquals("§eDownloading " + url + "...|§aDownloaded", run("loadfile " + url + " " + copy));
        assertEquals("abc", Files.readString(copy));
        // A URL with no scheme still gets the Downloading message first, then the error.
        assertEquals("§eDownloading nourl...|§cAn error occurred", run("loadfile nourl " + copy));
    }

    @Test
    void unzipExtractsFilesAndFolders() throws IOException {
        assertEquals("§aUnzipped", run("unzip " + zipWithAFolder() + " " + dir.resolve("out")));
        assertUnzipped(dir.resolve("out"));
    }

    @Test
    void filemd5PrintsTheChecksum() throws IOException {
        String abc = file("abc", "abc");

        // The lowercase hex MD5 of the three bytes abc.
        assertEquals("§aMD5 of " + abc + ": §f900150983cd24fb0d6963f7d28e17f72", run("filemd5 " + abc));
    }

    @Test
    void sizeofPicksTheUnit() throws IOException {
        String small = file("small", "abc");
        String kb = file("kb", "x".repeat(2048));
        String mb = file("mb", "x".repeat(1024 * 1024));

        // Files of 3, 2048 and 1,048,576 bytes pick Bytes, KB and MB respectively.
        assertEquals("§aSize of " + small + ": §f3 Bytes", run("sizeof " + small));
        assertEquals("§aSize of " + kb + ": §f2 KB", run("sizeof " + kb));
        assertEquals("§aSize of " + mb + ": §f1 MB", run("sizeof " + mb));
        assertEquals("§cAn error occurred", run("sizeof " + dir.resolve("none")));
    }

    @Test
    void apiDeletesListsAndReads() throws Exception {
        String a = file("d/a.txt", "one\ntwo");
        file("d/sub/b.txt", "b");
        String d = dir.resolve("d").toString();

        assertEquals(List.of("a.txt"), api.getFilesInFolder(d));
        assertEquals(List.of("sub"), api.getFoldersInFolder(d));
        assertEquals(List.of("one", "two"), api.getFileContent(a));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", api.getMD5checksum(file("abc", "abc")));
        assertTrue(api.deleteFile(a));
        assertFalse(new File(a).exists());

        // From here each call gets a path it cannot use and returns false or an empty value rather
        // than throwing.
        assertFalse(api.deleteFile(a));
        assertEquals(List.of(), api.getFilesInFolder(""));
        assertEquals(List.of(), api.getFoldersInFolder(a));
        assertEquals(List.of(), api.getFileContent(a));
        assertEquals("", api.getMD5checksum(a));
    }

    @Test
    void apiDownloadsAndUnzips() throws Exception {
        String abc = file("abc", "abc");
        Path copy = dir.resolve("copy");

        assertTrue(api.downloadFileFromURL(new File(abc).toURI().toString(), copy.toString()));
        assertEquals("abc", Files.readString(copy));
        // Downloading a file onto its own path returns false.
        assertFalse(api.downloadFileFromURL(new File(abc).toURI().toString(), abc));

        assertTrue(api.unzipArchive(zipWithAFolder(), dir.resolve("out").toString()));
        assertUnzipped(dir.resolve("out"));
        assertFalse(api.unzipArchive(dir.resolve("none.zip").toString(), dir.resolve("out").toString()));
    }

    /**
     * Records the Causer of each delete event and, while cancel is set, cancels the delete and
     * download events it receives.
     */
    public static class Recorder implements Listener {

        final List<Causer> causers = new ArrayList<>();
        boolean cancel;

        @EventHandler
        public void onDelete(FileDeleteEvent event) {
            causers.add(event.getCauser());
            event.setCancelled(cancel);
        }

        @EventHandler
        public void onDownload(DownloadFileEvent event) {
            event.setCancelled(cancel);
        }
    }

    @Test
    void listenersReadWhoCausedTheEvent() throws Exception {
        Recorder recorder = new Recorder();
        server.getPluginManager().registerEvents(recorder, plugin);
        // Player adds no method to CommandSender's sendMessage, so said::add makes a Player
        // sender.
        Player player = said::add;

        run("delete " + file("one", "1"));
        server.dispatchCommand(player, "delete " + file("two", "2"));
        api.deleteFile(file("three", "3"));

        // The list follows call order: the console's command, the Player's command, then the
        // plugin's own API call.
        assertEquals(List.of(Causer.CONSOLE, Causer.PLAYER, Causer.PLUGIN), recorder.causers);
    }

    @Test
    void aCancelStopsCommandsAndApiCalls() throws Exception {
        Recorder recorder = new Recorder();
        recorder.cancel = true;
        server.getPluginManager().registerEvents(recorder, plugin);
        String abc = file("abc", "abc");
        String url = new File(abc).toURI().toString();

        // A cancelled command sends no message and leaves both the file and the download target
        // untouched.
        assertEquals("", run("delete " + abc));
        assertEquals("", run("loadfile " + url + " " + dir.resolve("copy")));
        assertTrue(new File(abc).exists());
        assertFalse(dir.resolve("copy").toFile().exists());
        // The API signals the same cancel by throwing EventCancelledException instead of returning
        // false.
        assertThrows(EventCancelledException.class, () -> api.deleteFile(abc));
        assertThrows(EventCancelledException.class, () -> api.downloadFileFromURL(url, dir.resolve("copy").toString()));
    }
}
