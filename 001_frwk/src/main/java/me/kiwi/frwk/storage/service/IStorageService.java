/*
 * Declares a storage contract covering setup, storing uploads, listing and loading stored paths or
 * resources, and deleting everything.
 */
package me.kiwi.frwk.storage.service;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.springframework.core.io.Resource;
import org.springframework.web.multipart.MultipartFile;

public interface IStorageService {

	void init();

	void store(MultipartFile file);

	Stream<Path> loadAll();

	Path load(String filename);

	Resource loadAsResource(String filename);

	void deleteAll();
}
