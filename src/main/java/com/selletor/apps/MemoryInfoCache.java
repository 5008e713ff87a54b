package com.selletor.apps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of the running processes' memory, keyed by process name. It is read from the process
 * table when created: /proc/&lt;pid&gt;/cmdline gives the name (an app's package name) and
 * /proc/&lt;pid&gt;/status the resident size (VmRSS, in kB). A process that can't be read is
 * left out, so its lookup gives null.
 */
public class MemoryInfoCache {

	public static class MemoryInfo {
		/** Resident size in bytes. */
		public long size;
	}

	private final Map<String, MemoryInfo> infoByName = new HashMap<String, MemoryInfo>();

	public MemoryInfoCache() {
		File[] processes = new File("/proc").listFiles();
		if (processes == null)
			return;
		for (File process : processes) {
			if (!process.getName().matches("\\d+"))
				continue;
			try {
				String name = readName(new File(process, "cmdline"));
				long residentKb = readResidentKb(new File(process, "status"));
				if (name.length() > 0 && residentKb >= 0) {
					MemoryInfo info = new MemoryInfo();
					info.size = residentKb * 1024;
					infoByName.put(name, info);
				}
			} catch (IOException e) {
				// The process ended or can't be read: its memory stays unknown.
			}
		}
	}

	public MemoryInfo lookup(String processName) {
		return infoByName.get(processName);
	}

	// The command line's arguments are separated by NUL; the first is the process name.
	private static String readName(File cmdline) throws IOException {
		StringBuilder name = new StringBuilder();
		InputStream in = new FileInputStream(cmdline);
		try {
			int c;
			while ((c = in.read()) > 0) {
				name.append((char) c);
			}
		} finally {
			in.close();
		}
		return name.toString();
	}

	// Gives -1 when the status has no VmRSS line, as for kernel threads.
	private static long readResidentKb(File status) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(status));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("VmRSS:")) {
					return NumberParser.parseLong(line.substring("VmRSS:".length()).replace("kB", ""), -1);
				}
			}
		} finally {
			reader.close();
		}
		return -1;
	}
}
