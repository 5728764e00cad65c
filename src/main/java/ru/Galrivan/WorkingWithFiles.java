/*
 * Bukkit plugin that runs file-system operations from commands: deleting a path, listing the files
 * or folders of a directory, printing a text file, downloading a URL, unzipping an archive, and
 * reporting a file's MD5 checksum or size. onEnable writes the default config and binds seven
 * command names to this class, and onCommand dispatches on the command name. Each branch checks
 * its argument count, fires an event tagged PLAYER or CONSOLE by sender type, and does the work
 * only if no listener cancelled it. Reply text comes from config keys through c(), with
 * placeholders such as {file} filled in.
 */
package ru.Galrivan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.Galrivan.enums.Causer;
import ru.Galrivan.events.DownloadFileEvent;
import ru.Galrivan.events.FileDeleteEvent;
import ru.Galrivan.events.GettingAListOfFilesEvent;
import ru.Galrivan.events.GettingAListOfFoldersEvent;
import ru.Galrivan.events.GettingFileContentEvent;
import ru.Galrivan.events.GettingMD5ChecksumEvent;
import ru.Galrivan.events.UnzipArchiveEvent;

public class WorkingWithFiles extends JavaPlugin implements CommandExecutor {

    /**
     * Runs at plugin start; the config must be in place before any command runs, since every reply
     * reads a key from it.
     */
    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only when none exists, so edited
        // messages survive restarts.
        if(!new File(getDataFolder() + File.separator + "config.yml").exists()) {
            getConfig().options().copyDefaults(true);
            saveDefaultConfig();
        }

        // getCommand yields null for a name not declared in plugin.yml, so each name bound here
        // must be declared there.
        getCommand("delete").setExecutor(this);
        getCommand("listfiles").setExecutor(this);
        getCommand("listdirs").setExecutor(this);
        getCommand("readfile").setExecutor(this);
        getCommand("loadfile").setExecutor(this);
        getCommand("unzip").setExecutor(this);
        getCommand("filemd5").setExecutor(this);
    }

    /**
     * Matches on command.getName(), the registered name rather than the typed label, so aliases
     * reach the same branch; the comparison ignores case.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(command.getName().equalsIgnoreCase("delete")) {
            // Returning false makes Bukkit show the command's usage text; the other branches reply
            // with their own config message and return true.
            if(args.length != 1) {
                return false;
            }

            FileDeleteEvent event;

            // Any sender that is not a player, such as the console or a command block, is tagged
            // CONSOLE.
            if(sender instanceof Player) {
                event = new FileDeleteEvent(Causer.PLAYER);
            } else {
                event = new FileDeleteEvent(Causer.CONSOLE);
            }

            // callEvent runs every registered listener before returning, so isCancelled below
            // reflects their decision.
            Bukkit.getServer().getPluginManager().callEvent(event);

            // A cancelled event ends the command with no reply to the sender.
            if(!event.isCancelled()) {
                File f = new File(args[0]);

                try {
                    // Files.delete throws rather than returning false, for example for a missing
                    // path or a non-empty directory, and the exception text fills {message}.
                    Files.delete(f.toPath());
                } catch (Exception e) {
                    sender.sendMessage(c("delete_error").replace("{message}", e.getMessage()));
                    return true;
                }

                // {dorf} receives the path exactly as typed.
                sender.sendMessage(c("delete_succe").replace("{dorf}", args[0]));
                return true;
            } else {
                return true;
            }
        } else if(command.getName().equalsIgnoreCase("listfiles")) {
            if(args.length != 1) {
                sender.sendMessage(c("listfiles_ar"));
                return true;
            }

            GettingAListOfFilesEvent event;

            if(sender instanceof Player) {
                event = new GettingAListOfFilesEvent(Causer.PLAYER);
            } else {
                event = new GettingAListOfFilesEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                File f = new File(args[0]);
                StringBuilder out = new StringBuilder(c("listfiles_fl"));
                // list() returns null when the path is not a directory or cannot be read, which is
                // reported as error_closin.
                String[] names = f.list();

                if(names == null) {
                    sender.sendMessage(c("error_closin"));
                    return true;
                }

                for(String filename : names) {
                    // A name counts if it is a regular file when joined to the argument with '/'
                    // or with nothing in between; for 'plugins/' and 'a.jar' the second form gives
                    // 'plugins/a.jar'.
                    if(new File(args[0] + "/" + filename).isFile() || new File(args[0] + "" + filename).isFile()) {
                        // Every name, the last one included, is followed by ', ' after the
                        // listfiles_fl prefix.
                        out.append(filename).append(", ");
                    }
                }

                sender.sendMessage(out.toString());
                return true;
            } else {
                return true;
            }
        } else if(command.getName().equalsIgnoreCase("listdirs")) {
            if(args.length != 1) {
                sender.sendMessage(c("listdirs_arg"));
                return true;
            }

            GettingAListOfFoldersEvent event;

            if(sender instanceof Player) {
                event = new GettingAListOfFoldersEvent(Causer.PLAYER);
            } else {
                event = new GettingAListOfFoldersEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                File f = new File(args[0]);
                StringBuilder out = new StringBuilder(c("listdirs_fil"));
                String[] names = f.list();

                if(names == null) {
                    sender.sendMessage(c("error_closin"));
                    return true;
                }

                for(String filename : names) {
                    // Same two joins as in listfiles, but keeping entries that are directories.
                    if(new File(args[0] + "/" + filename).isDirectory() || new File(args[0] + "" + filename).isDirectory()) {
                        out.append(filename).append(", ");
                    }
                }

                sender.sendMessage(out.toString());
                return true;
            } else {
                return true;
            }
        } else if(command.getName().equalsIgnoreCase("readfile")) {
            if(args.length != 1) {
                sender.sendMessage(c("readfile_arg"));
                return true;
            }

            GettingFileContentEvent event;

            if(sender instanceof Player) {
                event = new GettingFileContentEvent(Causer.PLAYER);
            } else {
                event = new GettingFileContentEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                File f = new File(args[0]);
                Scanner sc;

                try {
                    // Scanner throws FileNotFoundException when the file is missing or cannot be
                    // opened, such as a directory, and that is reported as readfile_nof.
                    sc = new Scanner(f);
                } catch (FileNotFoundException e) {
                    sender.sendMessage(c("readfile_nof"));
                    return true;
                }

                StringBuilder out = new StringBuilder();
                int lineNumber = 1;

                while(sc.hasNext()) {
                    out.append("\n").append(c("readfile_typ").replace("{line}", lineNumber + "").replace("{content}", sc.nextLine()));
                    lineNumber++;
                }

                sc.close();

                sender.sendMessage(out.toString());
                return true;
            } else {
                return true;
            }
        } else if(command.getName().equalsIgnoreCase("loadfile")) {
            if(args.length != 2) {
                sender.sendMessage(c("loadfile_arg"));
                return true;
            }

            DownloadFileEvent event;

            if(sender instanceof Player) {
                event = new DownloadFileEvent(Causer.PLAYER);
            } else {
                event = new DownloadFileEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                // The start message goes out before the transfer, because the copy below blocks
                // until the whole download is written.
                sender.sendMessage(c("loadfile_dow").replace("{file}", args[0]));

                // The URL stream closes when the try ends; REPLACE_EXISTING overwrites args[1] if
                // present, and any IOException, including a malformed URL, becomes error_closin.
                try (InputStream in = new URL(args[0]).openStream()) {
                    Files.copy(in, Paths.get(args[1]), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                    sender.sendMessage(c("error_closin"));
                    return true;
                }

                sender.sendMessage(c("loadfile_suc"));
                return true;
            } else {
                return true;
            }
        } else if(command.getName().equalsIgnoreCase("unzip")) {
            if(args.length != 2) {
                sender.sendMessage(c("unzip_argums"));
                return true;
            }

            UnzipArchiveEvent event;

            if(sender instanceof Player) {
                event = new UnzipArchiveEvent(Causer.PLAYER);
            } else {
                event = new UnzipArchiveEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                try {
                    // unzip throws IOException for a missing or unreadable archive and for an
                    // entry that resolves outside args[1], both reported as error_closin.
                    unzip(args[0], args[1]);
                } catch (IOException ignored) {
                    sender.sendMessage(c("error_closin"));
                    return true;
                }

                sender.sendMessage(c("unzip_unzipe"));
                return true;
            } else {
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("filemd5")) {
            if(args.length != 1) {
                sender.sendMessage(c("filemd5_args"));
                return true;
            }

            GettingMD5ChecksumEvent event;

            if(sender instanceof Player) {
                event = new GettingMD5ChecksumEvent(Causer.PLAYER);
            } else {
                event = new GettingMD5ChecksumEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                File file = new File(args[0]);
                String checksum;

                try {
                    // A new MD5 digest per command keeps no hash state between calls.
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                    checksum = getFileChecksum(md5Digest, file);
                } catch (NoSuchAlgorithmException | IOException ignored) {
                    sender.sendMessage(c("error_closin"));
                    return true;
                }

                sender.sendMessage(c("filemd5_succ").replace("{file}", args[0]).replace("{checksum}", checksum));
                return true;
            } else {
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("sizeof")) {
            if(args.length != 1) {
                sender.sendMessage(c("sizeof_argum"));
                return true;
            }

            // The size lookup fires a GettingMD5ChecksumEvent, so listeners of that event also
            // govern sizeof.
            GettingMD5ChecksumEvent event;

            if(sender instanceof Player) {
                event = new GettingMD5ChecksumEvent(Causer.PLAYER);
            } else {
                event = new GettingMD5ChecksumEvent(Causer.CONSOLE);
            }

            Bukkit.getServer().getPluginManager().callEvent(event);

            if(!event.isCancelled()) {
                File file = new File(args[0]);

                // File.length() returns 0 for a missing path, so existence is checked first rather
                // than reporting 0 Bytes.
                if(!file.exists()) {
                    sender.sendMessage(c("error_closin"));
                    return true;
                }

                long bytes = file.length();
                // Integer division truncates each step: 1,500,000 bytes gives 1464 KB, 1 MB and 0
                // GB.
                long kilobytes = (bytes / 1024);
                long megabytes = (kilobytes / 1024);
                long gigabytes = (megabytes / 1024);

                // The largest nonzero unit is reported, so the example above prints '1 MB'.
                if (gigabytes > 0) {
                    sender.sendMessage(c("sizeof_succe").replace("{file}", args[0]).replace("{size}", gigabytes + " GB"));
                } else if (megabytes > 0) {
                    sender.sendMessage(c("sizeof_succe").replace("{file}", args[0]).replace("{size}", megabytes + " MB"));
                } else if (kilobytes > 0) {
                    sender.sendMessage(c("sizeof_succe").replace("{file}", args[0]).replace("{size}", kilobytes + " KB"));
                } else {
                    sender.sendMessage(c("sizeof_succe").replace("{file}", args[0]).replace("{size}", bytes + " Bytes"));
                }

                return true;
            } else {
                return true;
            }
        }

        // Names not handled above go to JavaPlugin's own onCommand.
        return super.onCommand(sender, command, label, args);
    }

    /**
     * Extracts every entry of the archive at zipFilePath under destDir, creating destDir if
     * needed, and throws IOException on a read or write failure or on an entry that would resolve
     * outside destDir, leaving entries written so far in place.
     */
    private void unzip(String zipFilePath, String destDir) throws IOException {
        File dir = new File(destDir);

        if(!dir.exists()) {
            dir.mkdirs();
        }

        // One 1024-byte buffer is reused for every entry.
        byte[] buffer = new byte[1024];
        FileInputStream fis = new FileInputStream(zipFilePath);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry ze = zis.getNextEntry();

        while(ze != null){
            String fileName = ze.getName();
            File newFile = new File(destDir + File.separator + fileName);
            // reject entries that would land outside the target directory
            if (!newFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                // The directory prefix carries a trailing separator so a sibling such as
                // /srv/outer is not taken as inside /srv/out; the stream is closed before
                // throwing.
                zis.close();
                throw new IOException("Entry is outside of the target dir: " + fileName);
            }
            // Creates parent folders even when the archive lists no entry for them, as for
            // 'a/b/c.txt' without 'a/'.
            new File(newFile.getParent()).mkdirs();

            // Directory entries only create their folder; nothing is read from them.
            if(ze.isDirectory()) {
                newFile.mkdirs();
                ze = zis.getNextEntry();
                continue;
            }

            FileOutputStream fos = new FileOutputStream(newFile);
            int len;

            // read returns -1 at the end of the current entry, so this loop copies exactly one
            // file's data.
            while ((len = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.close();
            zis.closeEntry();
            // getNextEntry returns null after the last entry, which ends the loop.
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();
        fis.close();
    }

    /**
     * Feeds the file into digest in 1024-byte blocks, then digest() finishes and resets it, and
     * the bytes become lowercase hex; MD5 gives 16 bytes, so 32 characters.
     */
    private String getFileChecksum(MessageDigest digest, File file) throws IOException{
        FileInputStream fis = new FileInputStream(file);
        byte[] byteArray = new byte[1024];
        int bytesCount;

        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }

        fis.close();
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();

        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with a leading zero:
            // byte 0x0a gives 266, '10a', then '0a'; byte -1 gives 511, '1ff', then 'ff'.
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    /**
     * Looks up a message by config key and turns '&' colour codes into the '§' codes the client
     * renders, so '&aDone' becomes '§aDone', shown in green.
     */
    private String c(String path) {
        return getConfig().getString(path).replace('&', '§');
    }

}
