/*
 * Turns a finished download into a file the shelf can open: a .zip is unpacked to its first text
 * entry and then removed, and any other file passes through untouched.
 */
package com.mirotro.framework.file.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <b>功能描述：</b>下载完成的文件处理: 压缩包解出其中的文本<br>
 */
public class DownLoadHandler {

	/**
	 * 处理下载完成的文件
	 * 
	 * @param file
	 *            下载的文件
	 * @return 可放上书架的文本文件: zip 包解出的第一个 .txt 文件 (包随后删除); 其他文件原样返回
	 */
	public static File handleFile(File file) {
		if (!file.getName().toLowerCase().endsWith(".zip")) {
			return file;
		}
		try {
			ZipFile zip = new ZipFile(file);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Only the entry's base name is kept, so dir/Book.TXT inside
					// /wanjuan/books/a.zip is written as /wanjuan/books/Book.TXT, replacing a file
					// of that name.
					String name = new File(entry.getName()).getName();
					if (entry.isDirectory() || !name.toLowerCase().endsWith(".txt")) {
						continue;
					}
					File txt = new File(file.getParentFile(), name);
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(txt);
					try {
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) > 0) {
							out.write(buffer, 0, read);
						}
					} finally {
						out.close();
						in.close();
					}
					file.delete();
					return txt;
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the zip holds no .txt entry or cannot be read; the zip itself is then
		// returned and kept.
		return file;
	}
}
