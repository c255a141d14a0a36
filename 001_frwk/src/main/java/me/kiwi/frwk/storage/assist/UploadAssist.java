/*
 * Saves an uploaded multipart file to disk under a configured root folder, at a path built from a
 * caller-supplied key, and returns that key. The root comes from config.storage.location. Each
 * upload resolves the key against the root and rejects any target outside it. It then creates
 * missing parent folders and copies the file's stream over any existing file. Any IOException
 * along the way is logged and rethrown as a StorageException.
 */
package me.kiwi.frwk.storage.assist;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import me.kiwi.frwk.storage.StorageException;
import me.kiwi.kit.FileKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class UploadAssist {

    private static final Logger log = LoggerFactory.getLogger(UploadAssist.class);

    private Path rootLocation;

    @Value("${config.storage.location:/opt/upload}")
    public void setRootLocation(String location) {
        // Kept as given; a relative location is only made absolute, against the working directory,
        // when upload calls toAbsolutePath.
        this.rootLocation = Paths.get(location);
    }


    public String upload(MultipartFile file, String key) {

        String filename = file.getOriginalFilename();
        log.info("filename: {}", filename);
        String fileType = fileExt(filename);
        if (key.indexOf(fileType) == -1) {
            // TODO: 拼接文件类型
        }

        try {
            Path root = this.rootLocation.toAbsolutePath().normalize();
            Path destinationFile = root.resolve(FileKit.relatePath(key)).normalize();
            // Both paths are normalized before comparing. A key whose relative form is "../etc/x"
            // ends up outside root and fails startsWith. A key that resolves to root itself is
            // also rejected, because the root folder cannot be overwritten as a file.
            if (!destinationFile.startsWith(root) || destinationFile.equals(root)) {
                throw new IOException("Cannot store file outside storage location: " + key);
            }

            // Nested keys such as "a/b/c.png" need their folders to exist before Files.copy can
            // write.
            if (!destinationFile.getParent().toFile().exists()) {
                Files.createDirectories(destinationFile.getParent());
            }

            try (InputStream inputStream = file.getInputStream()) {
                // REPLACE_EXISTING means re-uploading to the same key overwrites silently instead
                // of failing; try-with-resources closes the upload stream either way.
                Files.copy(inputStream, destinationFile, StandardCopyOption.REPLACE_EXISTING);
            }

            return key;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // The message uses the client's original filename, not the key.
            throw new StorageException("Faildd to store file: " + filename, e);
        }
    }


    private String fileExt(String filename) {
        // Takes the text from the last dot, dot included: "a.tar.gz" gives ".gz". A name with no
        // dot gives "png", which has no leading dot.
        return filename.lastIndexOf(".") != -1 ? filename.substring(filename.lastIndexOf(".")) : "png";
    }

}
