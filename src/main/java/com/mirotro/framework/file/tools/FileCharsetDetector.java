/*
 * Guesses a text file's encoding by feeding its bytes to UniversalDetector in 4096-byte chunks,
 * and stops reading once the detector has decided.
 */
package com.mirotro.framework.file.tools;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <b>功能描述：</b>猜测文本文件的编码 (由 juniversalchardet 完成)<br>
 */
public class FileCharsetDetector {

	/**
	 * 猜测文件编码
	 * 
	 * @param file
	 *            文本文件
	 * @return 编码名, 如 GB18030, UTF-8; 没有猜出 (例如纯 ASCII 文本) 时为 "ASCII"
	 */
	public String guessFileEncoding(File file) throws FileNotFoundException, IOException {
		UniversalDetector detector = new UniversalDetector(null);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0 && !detector.isDone()) {
				detector.handleData(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// dataEnd lets the detector settle on a guess from what it has seen; a null result becomes
		// the fallback name ASCII.
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		return encoding == null ? "ASCII" : encoding;
	}
}
