/*
 * Keeps uploaded files as plain files directly under one root directory taken from
 * StorageProperties, each named by its original filename. Every filename goes through load, which
 * resolves it against the root, so store and loadAsResource read and write the same paths. init
 * creates the root, and deleteAll removes it together with its contents. I/O failures are rethrown
 * as StorageException.
 */
package me.kiwi.frwk.storage.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import me.kiwi.frwk.storage.StorageException;
import me.kiwi.frwk.storage.StorageProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件存储在 config.storage.location 目录下，以原文件名为键
 */
@Service
@EnableConfigurationProperties(StorageProperties.class)
public class FileSystemStorageService implements IStorageService {

	/**
	 * Fixed at construction; the directory is created only when init runs, together with any
	 * missing parent directories.
	 */
	private final Path rootLocation;

	public FileSystemStorageService(StorageProperties properties) {
		this.rootLocation = Paths.get(properties.getLocation());
	}

	@Override
	public void init() {
		try {
			Files.createDirectories(rootLocation);
		} catch (IOException e) {
			throw new StorageException("Could not initialize storage: " + rootLocation, e);
		}
	}

	@Override
	public void store(MultipartFile file) {
		String filename = file.getOriginalFilename();
		try (InputStream inputStream = file.getInputStream()) {
			// REPLACE_EXISTING makes a second file with the same name overwrite the first instead
			// of failing.
			Files.copy(inputStream, load(filename), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new StorageException("Failed to store file: " + filename, e);
		}
	}

	@Override
	public Stream<Path> loadAll() {
		try {
			// Depth 1 lists only the root's direct children. The root itself is filtered out and
			// each path is made relative, so root/a.txt comes back as a.txt.
			return Files.walk(rootLocation, 1).filter(path -> !path.equals(rootLocation)).map(rootLocation::relativize);
		} catch (IOException e) {
			throw new StorageException("Failed to read stored files", e);
		}
	}

	@Override
	public Path load(String filename) {
		return rootLocation.resolve(filename);
	}

	@Override
	public Resource loadAsResource(String filename) {
		try {
			Resource resource = new UrlResource(load(filename).toUri());
			// A missing or unreadable file is reported as a StorageException instead of being
			// returned as a resource.
			if (resource.exists() && resource.isReadable()) {
				return resource;
			}
			throw new StorageException("Could not read file: " + filename);
		} catch (MalformedURLException e) {
			throw new StorageException("Could not read file: " + filename, e);
		}
	}

	@Override
	public void deleteAll() {
		FileSystemUtils.deleteRecursively(rootLocation.toFile());
	}
}
