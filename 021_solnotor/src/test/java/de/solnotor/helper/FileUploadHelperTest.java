/*
 * Calls FileUploadHelper.uploadFile directly with lib set below a temporary directory and checks
 * where uploads land. Only the upload's file name is kept, directories that leave lib/new are
 * refused with false, and an upload whose stream fails stores nothing.
 */
package de.solnotor.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class FileUploadHelperTest {

	@TempDir
	Path home;

	private FileUploadHelper helper() {
		FileUploadHelper helper = new FileUploadHelper();
		// libDir is set by hand, so every path checked below lies under the temporary directory.
		helper.libDir = home.resolve("lib").toFile();
		return helper;
	}

	@Test
	void storesBelowLibNewAndKeepsOnlyTheFileName() throws Exception {
		assertTrue(helper().uploadFile(new MockMultipartFile("x", "../../up/a.jar", null, "A".getBytes()), "plugins"));
		assertEquals("A", Files.readString(home.resolve("lib/new/plugins/a.jar")));
		// No .tmp file may stay next to the stored jar once the upload has succeeded.
		assertFalse(Files.exists(home.resolve("lib/new/plugins/a.jar.tmp")));
	}

	@Test
	void refusesDirectoriesOutsideLibNew() {
		assertFalse(helper().uploadFile(new MockMultipartFile("x", "a.jar", null, "A".getBytes()), "../../etc"));
		assertFalse(helper().uploadFile(new MockMultipartFile("x", "a.jar", null, "A".getBytes()), ".."));
		// Neither refused call may have created a directory outside lib.
		assertFalse(new File(home.toFile(), "etc").exists());
	}

	@Test
	void anUploadThatBreaksOffStoresNoJar() {
		// Its stream throws on the first read, as a dropped connection would.
		MockMultipartFile broken = new MockMultipartFile("x", "a.jar", null, new byte[0]) {
			@Override
			public InputStream getInputStream() {
				return new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				};
			}
		};
		assertFalse(helper().uploadFile(broken, "plugins"));
		assertFalse(Files.exists(home.resolve("lib/new/plugins/a.jar")));
	}
}
