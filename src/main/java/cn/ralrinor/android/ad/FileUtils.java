/*
 * Storage and download helpers for ad files. They resolve cache locations on external or
 * app-private storage, stream URLs into files, hand a downloaded APK to the package installer,
 * extract zip archives and list files by suffix. downloadAndRecord keeps a record of each download
 * in flight both in the static downloadRecords map and in the "downloadinfo" preferences, and
 * removes both when the transfer ends normally; on failure it drops the map entry and starts an
 * AdRetryRunnable thread.
 */
package cn.ralrinor.android.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
	/**
	 * Keyed by file name, holding the same '#'-joined record string that is written to
	 * preferences; this is static state in a plain HashMap.
	 */
	public static Map downloadRecords = new HashMap();
	/**
	 * With external storage mounted the file is <external root>/sdkcache/<fileName>, and its
	 * parent folders are created if the file is missing. Otherwise it is the app-private file of
	 * that name, which must then be a plain name without separators. Any exception yields null.
	 */
	public static File getCacheFile(Context context, String fileName) {
		File file = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				file = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "sdkcache" + File.separator + fileName);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
			} else {
				file = context.getFileStreamPath(fileName);
			}
		} catch (Exception e) {
			file = null;
		}
		return file;
	}
	
	/**
	 * Without mounted external storage it returns f untouched and downloads nothing. Otherwise it
	 * copies the response body into f in 256-byte reads, only when the response code is below 400.
	 * An IOException deletes f and returns null, while other exceptions still return f.
	 */
	public static File downloadFile(final Context context, final String adURL, File f) {
		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection conn = null;
		boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		try {
			if (!hasSDCard) {
				return f;
			}

			URL url = new URL(adURL);
			conn = (HttpURLConnection) url.openConnection();

			// getInputStream already connects, so the later connect() call is ignored.
			input = conn.getInputStream();

			output = new FileOutputStream(f);
			byte[] buf = new byte[256];
			int n = 0;
		
			long downloaded = 0L;
			conn.connect();
			// getContentLength is -1 when the server sends no length; here it only serves as the
			// cap for the progress counter.
			long len = conn.getContentLength();

			if (conn.getResponseCode() < 400) {
				while (true) {
					if (input != null) {
						n = input.read(buf);

						if (n <= 0) {
							break;
						}
						// rough progress counter, capped at the content length
						downloaded += 1024;
						if (downloaded > len)
							downloaded = len;

						output.write(buf, 0, n);
					} else {
						break;
					}
				}
			}
			conn.disconnect();
			output.close();
			input.close();
		} catch (IOException e) {
			// a failed download leaves no partial file to be taken for the whole one
			f.delete();
			return null;
		} catch (Exception e) {
		}
		return f;
	}
	
	/**
	 * Does the same transfer as downloadFile, but records the download before copying and clears
	 * the record afterwards. On any exception the map entry is removed, the preference entry
	 * stays, and a retry report runs on a new thread. f is returned in every case, including after
	 * a failure.
	 */
	public static File downloadAndRecord(final Context context, final String adURL, File f, String rsd) {

		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection conn = null;

		boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		try {
			if (!hasSDCard) {
				return f;
			}

			URL url = new URL(adURL);
			conn = (HttpURLConnection) url.openConnection();
			input = conn.getInputStream();
			output = new FileOutputStream(f);
			byte[] buf = new byte[256];
			int n = 0;
			long downloaded = 0L;
			conn.connect();
			long len = conn.getContentLength();
			// record format: name#url#progress#length#rsd
			downloadRecords.put(f.getName(), f.getName() + "#" + adURL + "#"
					+ downloaded + "#" + len + "#" + rsd);
			// The preference copy outlives the process, whereas downloadRecords lives only in
			// memory; for a file x.apk with a length of 2048 the stored value is
			// x.apk#<url>#0#2048#<rsd>, and progress is always 0 when it is written.
			String prefName = "downloadinfo";
			SharedPreferences prefs = CommonUtils.getSharedPrefs(context,
					prefName);
			prefs.edit()
					.putString(f.getName(),
							f.getName() + "#" + adURL + "#" + downloaded + "#"
									+ len + "#" + rsd).commit();
			if (conn.getResponseCode() < 400) {
				while (true) {
					if (input != null) {
						n = input.read(buf);

						if (n <= 0) {
							break;
						}
						downloaded += 1024;
						if (downloaded > len)
							downloaded = len;

						output.write(buf, 0, n);
					} else {
						break;
					}
				}
			}
			conn.disconnect();
			output.close();
			input.close();
			// Removing the record only after the streams close means that a record left in
			// preferences marks a download that did not finish.
			CommonUtils.getSharedPrefs(context, prefName).edit().remove(f.getName()).commit();
			downloadRecords.remove(f.getName());

		} catch (Exception e) {
			downloadRecords.remove(f.getName());
			// AdRetryRunnable re-sends the report for whatever install InstallInfo holds, not one
			// built from this call's rsd.
			new Thread(new AdRetryRunnable(context)).start();
		}
		return f;
	}

	/**
	 * Hands f to the system package installer through an ACTION_VIEW intent;
	 * FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity. A failure to start,
	 * such as no activity handling the type, is ignored.
	 */
	public static void installApk(Context context, File f) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Extracts each entry to outPathString + entry name and skips entries whose canonical path
	 * falls outside basePath. Because outPathString is concatenated directly, it needs a trailing
	 * separator to act as a folder.
	 */
	@SuppressWarnings("rawtypes")
	public static void unzip(File zipFile, String outPathString)
			throws IOException {
		ZipEntry zipEntry;
		String szName = "";
		File temp = new File(outPathString);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		// With a trailing separator, or an empty string, the output folder itself is the boundary;
		// otherwise its parent is, since entry names are then glued onto the last path segment.
		// For example, "/data/out/" is bounded by /data/out/, while "/data/out" is bounded by
		// /data/.
		File baseDir = (outPathString.length() == 0 || outPathString.endsWith("/")
				|| outPathString.endsWith(File.separator)) ? temp
				: temp.getAbsoluteFile().getParentFile();
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		ZipFile mZipFile = new ZipFile(zipFile);
		for (Enumeration en = mZipFile.entries(); en.hasMoreElements();) {
			zipEntry = (ZipEntry) en.nextElement();
			szName = zipEntry.getName();

			String filename = outPathString + szName;
			// Every '*' in the name becomes '/', so an entry named "a*b.txt" lands in folder a.
			filename = filename.replaceAll("\\*", "/");
			// Names such as "../x" that resolve outside the boundary are skipped.
			if (!new File(filename).getCanonicalPath().startsWith(basePath)) {
				continue;
			}

			InputStream inStream = mZipFile.getInputStream(zipEntry);
			File file = new File(filename.substring(0, filename.lastIndexOf('/')));
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(filename);
			// For a directory entry such as "a/b/", the text before the last '/' is the folder
			// itself, so mkdirs has just created it and it is skipped here rather than opened as a
			// file.
			if (file.isDirectory()) {
				continue;
			}
			OutputStream ouStream = new FileOutputStream(filename);
			byte[] bufferArry = new byte[1024];
			int read;
              while ((read = inStream.read(bufferArry)) > 0) {
				ouStream.write(bufferArry, 0, read);
			}
			inStream.close();
			ouStream.close();
		}
	}

	/**
	 * Returns the paths (path + "/" + name) of plain files directly inside path whose names end
	 * with suffix, without recursing into subfolders; the array is sized for every name and then
	 * trimmed to the k matches. For names a.apk, b.txt and a folder, with ".apk", only path/a.apk
	 * is returned.
	 */
	public static String[] listFilesWithSuffix(String path, String suffix) {
		AppLogger.log("DDD", path);
		File file = new File(path);

		String[] names = file.list();
		String[] files = new String[names.length];
		int k = 0;
		AppLogger.log("DDD", names.length + "'");
		for (String name : names) {
			File f = new File(path + "/" + name);
			AppLogger.log("DDD", f.getPath() + "---" + f.isFile());
			if (f.isFile() && f.getName().endsWith(suffix)) {
				AppLogger.log("DDD", f.getName());
				files[k++] = f.getPath();
			}
		}
		return Arrays.copyOf(files, k);
	}
}
