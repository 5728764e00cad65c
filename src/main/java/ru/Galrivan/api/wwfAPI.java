/*
 * Method counterparts of the plugin's file commands for use by other plugins, returning results
 * instead of messaging a sender. Each method first rejects unusable input with an empty or false
 * result, then fires its event tagged PLUGIN and throws EventCancelledException if a listener
 * cancels it. deleteFile, downloadFileFromURL and unzipArchive fire the event before touching the
 * disk, while the listing, reading and checksum methods do their work first and use the event only
 * to decide whether to return it. I/O exceptions from reading, downloading, unzipping and hashing
 * reach the caller.
 */
package ru.Galrivan.api;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.Bukkit;

import ru.Galrivan.EventCancelledException;
import ru.Galrivan.enums.Causer;
import ru.Galrivan.events.DownloadFileEvent;
import ru.Galrivan.events.FileDeleteEvent;
import ru.Galrivan.events.GettingAListOfFilesEvent;
import ru.Galrivan.events.GettingAListOfFoldersEvent;
import ru.Galrivan.events.GettingFileContentEvent;
import ru.Galrivan.events.GettingMD5ChecksumEvent;
import ru.Galrivan.events.UnzipArchiveEvent;

public class wwfAPI {

    /**
     * Returns false for a missing path without firing the event; otherwise returns File.delete's
     * result, which is false for example for a non-empty directory.
     */
    public boolean deleteFile(String path) throws EventCancelledException {
        if(!new File(path).exists()) {
            return false;
        }

        FileDeleteEvent event = new FileDeleteEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            return new File(path).delete();
        } else {
            throw new EventCancelledException("\"FileDeleteEvent\" event canceled!");
        }
    }

    public List<String> getFilesInFolder(String path) throws EventCancelledException {
        File f = new File(path);
        String[] names = f.list();

        // A missing or non-directory path makes names null, and an empty path also gives an empty
        // list, all without firing the event.
        if (names == null || !f.exists() || path.equals("")) {
            return new ArrayList<>();
        }

        List<String> out = new ArrayList<>();

        for(String filename : names) {
            // Names are kept when they are regular files under the path joined with '/' or with
            // nothing in between.
            if(new File(path + "/" + filename).isFile() || new File(path + "" + filename).isFile()) {
                out.add(filename);
            }
        }

        // The listing is already built; a cancelling listener only stops it being returned.
        GettingAListOfFilesEvent event = new GettingAListOfFilesEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            return out;
        } else {
            throw new EventCancelledException("\"GettingAListOfFilesEvent\" event canceled!");
        }
    }

    public List<String> getFoldersInFolder(String path) throws EventCancelledException {
        File f = new File(path);
        String[] names = f.list();

        // Same guards and joins as getFilesInFolder, but keeping directories.
        if(names == null || !f.exists() || path.equals("")) {
            return new ArrayList<>();
        }

        List<String> out = new ArrayList<>();

        for(String filename : names) {
            if(new File(path + "/" + filename).isDirectory() || new File(path + "" + filename).isDirectory()) {
                out.add(filename);
            }
        }

        GettingAListOfFoldersEvent event = new GettingAListOfFoldersEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            return out;
        } else {
            throw new EventCancelledException("\"GettingAListOfFoldersEvent\" event canceled!");
        }
    }

    /**
     * Reads the whole file into memory, one list element per line.
     */
    public ArrayList<String> getFileContent(String path) throws FileNotFoundException, EventCancelledException {
        File f = new File(path);

        if (!f.exists() || path.equals("")) {
            return new ArrayList<>();
        }

        // Throws FileNotFoundException for a path that exists but cannot be opened, such as a
        // directory.
        Scanner sc = new Scanner(f);
        ArrayList<String> out = new ArrayList<>();

        while(sc.hasNext()) {
            out.add(sc.nextLine());
        }

        sc.close();

        // Fired after reading, so cancelling withholds the lines even though the file has already
        // been read.
        GettingFileContentEvent event = new GettingFileContentEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            return out;
        } else {
            throw new EventCancelledException("\"GettingFileContentEvent\" event canceled!");
        }
    }

    public boolean downloadFileFromURL(String url, String saveAs) throws IOException, EventCancelledException {
        // An existing target gives false before any network access, so REPLACE_EXISTING below only
        // matters if the file appears in between.
        if(url.isEmpty() || saveAs.isEmpty() || new File(saveAs).exists()) {
            return false;
        }

        DownloadFileEvent event = new DownloadFileEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            // The stream closes when the block ends; network, write and malformed-URL failures are
            // thrown as IOException.
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, Paths.get(saveAs), StandardCopyOption.REPLACE_EXISTING);
            }

            return true;
        } else {
            throw new EventCancelledException("\"DownloadFileEvent\" event canceled!");
        }
    }

    public boolean unzipArchive(String zip, String folder) throws IOException, EventCancelledException {
        // Returns false if either argument is empty, the folder is an existing file, or the
        // archive is not an existing regular file.
        if(zip.isEmpty() || folder.isEmpty() || new File(folder).isFile() || !new File(zip).exists() || !new File(zip).isFile()) {
            return false;
        }

        UnzipArchiveEvent event = new UnzipArchiveEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            File dir = new File(folder);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(zip);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze = zis.getNextEntry();

            while(ze != null){
                String fileName = ze.getName();
                File newFile = new File(folder + File.separator + fileName);
                // reject entries that would land outside the target directory
                if (!newFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    // The trailing separator on the prefix keeps a sibling such as /srv/outer from
                    // passing as inside /srv/out; entries already extracted stay on disk.
                    zis.close();
                    throw new IOException("Entry is outside of the target dir: " + fileName);
                }
                // Creates parents for entries whose folder has no entry of its own.
                new File(newFile.getParent()).mkdirs();

                if(ze.isDirectory()) {
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(newFile);
                int len;

                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            fis.close();
            // Reached only after every entry is written; any failure throws instead.
            return true;
        } else {
            throw new EventCancelledException("\"UnzipArchiveEvent\" event canceled!");
        }
    }

    public String getMD5checksum(String path) throws NoSuchAlgorithmException, IOException, EventCancelledException {
        // An empty path, a missing path or a directory returns an empty string without hashing or
        // firing the event.
        if(path.isEmpty() || !new File(path).isFile() || !new File(path).exists()) {
            return "";
        }

        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream fis = new FileInputStream(path);
        byte[] byteArray = new byte[1024];
        int bytesCount = 0;

        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }

        fis.close();
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();

        for (byte aByte : bytes) {
            // Same two-digit hex encoding as the plugin's checksum: byte 0x05 gives 261, '105',
            // then '05'.
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        // Hashing is finished before the event; cancelling only withholds the 32-character result.
        GettingMD5ChecksumEvent event = new GettingMD5ChecksumEvent(Causer.PLUGIN);
        Bukkit.getServer().getPluginManager().callEvent(event);

        if(!event.isCancelled()) {
            return sb.toString();
        } else {
            throw new EventCancelledException("\"GettingMD5ChecksumEvent\" event canceled!");
        }
    }
}
