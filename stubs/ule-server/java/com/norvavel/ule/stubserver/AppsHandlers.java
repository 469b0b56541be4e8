package com.norvavel.ule.stubserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files to download: the apps of the app center and the client's update package, each served
 * with its name and a body of its size. A path taken out of the state fails.
 */
public class AppsHandlers {

	/** The files by path: path, size. */
	public static class Files {
		public final Map<String, Map<String, String>> byPath = new LinkedHashMap<String, Map<String, String>>();

		public Files(File dataDir) throws IOException {
			for (Map<String, String> row : Store.table(dataDir, "downloads.tsv"))
				byPath.put(row.get("path"), row);
		}
	}

	public static void register(UleServer server) {
		final Files files = server.store.files;
		for (String path : files.byPath.keySet())
			server.route(path, r -> {
				Map<String, String> f = files.byPath.get(r.path);
				if (f == null)
					throw new FileNotFoundException(r.path);
				byte[] line = (r.path + "\n").getBytes(StandardCharsets.UTF_8);
				byte[] body = new byte[Integer.parseInt(f.get("size"))];
				for (int i = 0; i < body.length; i++)
					body[i] = line[i % line.length];
				return new Http.Download(r.path.substring(r.path.lastIndexOf('/') + 1), body);
			});
	}
}
