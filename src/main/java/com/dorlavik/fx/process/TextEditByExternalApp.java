package com.dorlavik.fx.process;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Optional;

import org.apache.log4j.Logger;

public class TextEditByExternalApp {
	private static Logger logger = Logger.getLogger(TextEditByExternalApp.class);

	/**
	 * Returns empty on any OS other than Windows. ext becomes the temp file suffix, so it should
	 * include its own dot, for example ".txt".
	 */
	public static Optional<String> edit(String text, String ext) throws IOException, InterruptedException {
		Optional<String> result = Optional.empty();
		// テキストをテンポラリに書き込み
		File tmp = File.createTempFile("stare-editing-", ext);
		try (OutputStreamWriter out = new FileWriter(tmp)) {
			out.write(text);
		}
		// 外部プロセスの呼び出し
		String osName = System.getProperty("os.name"); 
		try {
			if (osName.toLowerCase().contains("windows")) {
				result = Optional.of(editByWindowsCmd(tmp, ext));
			} else {
				logger.error( String.format("Unsupported OS: %s", osName));
			}
		} finally {
			tmp.delete();
		}
		return result;
	}
	
	private static String editByWindowsCmd(File tmp, String ext) 
			throws IOException, InterruptedException {
		// start /WAIT keeps cmd running until the opened application exits, so waitFor returns
		// only after editing ends and the file can be read back. The path is an argument of its own,
		// so a space in it is kept, and "" before it is start's window title.
		ProcessBuilder builder = new ProcessBuilder("cmd", "/C", "start", "", "/WAIT", tmp.getAbsolutePath());
		Process process = builder.start();
		process.waitFor();
		// テキストをテンポラリから読み込み
		int size = (int)tmp.length();
		char [] buffer = new char[size];
		int length = 0;
		try (FileReader reader = new FileReader(tmp)) {
		    int count;
		    // the byte length of the file is only an upper bound of the char count
		    while (length < size && (count = reader.read(buffer, length, size - length)) > 0) {
		        length += count;
		    }
		}
		return new String(buffer, 0, length);
	}
	
}
