/*
 * Reads result files returned by the trading system. processETFRecvFile takes the line after the
 * ETF validation marker as a Y/N result. processETFRecvHeaderFile rewrites a file in place so that
 * it starts at that marker. processZRTRecvFile checks a return code on every line. Errors are
 * logged and never thrown to the caller.
 */
package sse.ngts.ezcast.plugin.app.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FileUtil {
	
	private static final Logger log = Logger.getLogger(FileUtil.class);
	
	/**
	 * 解析于交易系统返回的非头文件格式的Vld文件正确性
	 * @param file
	 * @return
	 */
	public static boolean processETFRecvFile(String file) {
		// Returns true only when the line right after the first line containing <ETFVldRslt is
		// exactly |Y|. A missing marker, any other line, no line after the marker or an unreadable
		// file gives false.
		BufferedReader in = null;
		boolean result = false;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String contentLine = in.readLine();
				if (contentLine == null)
					break;

				int index = contentLine.indexOf("<ETFVldRslt");

				if (index != -1) {
					// 只取标记后的第一行作为结果
					contentLine = in.readLine();
					if ("|Y|".equals(contentLine))
						result = true;
					else if ("|N|".equals(contentLine))
						result = false;
					break;
				}
			}

		} catch (FileNotFoundException e) {
			log.error(file + " not found exception");
		} catch (IOException e) {
			log.error(file + "happen io exception");
		} finally {
			// The reader is closed on every path. An error on close is logged but leaves the
			// result already found.
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				log.error(file + "happen io exception");
			}
		}
		return result;
	}
	
	/**
	 * 将于交易系统返回的头文件格式的Vld文件转换成非头文件格式
	 * @param file
	 */
	public static void processETFRecvHeaderFile(String file) {
		BufferedReader in = null;
		// Once the marker is seen, flag stays true, so every line from the first marker to the end
		// is kept, the marker line included, and earlier lines are dropped.
		boolean flag = false;
		List<String> list = new ArrayList<String>();

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String contentLine = in.readLine();
				if (contentLine == null)
					break;

				if (-1 != contentLine.indexOf("<ETFVldRslt")) {
					flag = true;
				}

				if (flag) {
					list.add(contentLine);
				}
			}
		} catch (FileNotFoundException e) {
			log.error(file + " not found exception");
			// A null list marks a read failure, so the rewrite below is skipped and the file is
			// left as it was.
			list = null;
		} catch (IOException e) {
			log.error(file + "happen io exception");
			list = null;
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				log.error(file + "happen io exception");
				list = null;
			}
		}
		if (list == null)
			return;

		BufferedWriter writer = null;
		try {
			// FileWriter truncates the file, which is why the whole content is read first. If no
			// line held the marker, the list is empty and the file is rewritten empty. Example:
			// header, header, <ETFVldRslt..., |Y| becomes <ETFVldRslt..., |Y|.
			writer = new BufferedWriter(new FileWriter(file));
			for (String str : list) {
				writer.write(str);
				writer.newLine();
			}
		} catch (FileNotFoundException e) {
			log.error(file + " not found exception");
		} catch (IOException e) {
			log.error(file + "happen io exception");
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
					writer = null;
				}
			} catch (IOException e) {
				log.error(file + "happen io exception");
			}
		}

	}
	
	/**
	 * 解析于交易系统返回的非头文件格式的Zrt文件错误码
	 * @param file
	 * @return
	 */
	public static boolean processZRTRecvFile(String file) {
		BufferedReader in = null;
		// Starts as true, so a file with no lines counts as success.
		boolean result = true;

		try {
			in = new BufferedReader(new FileReader(file));

			while (true) {
				String contentLine = in.readLine();
				if (contentLine == null)
					break;

				// The code is the text from index 24 on, trimmed. A line shorter than 24
				// characters throws, which is caught below as a format error. Example: 24
				// characters then " 000 " passes, while " 101" fails and stops the scan.
				contentLine = contentLine.substring(24).trim();
				if (!contentLine.equalsIgnoreCase("000")) {
					result = false;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			log.error(file + " not found exception");
			result = false;
		} catch (IOException e) {
			log.error(file + "happen io exception");
			result = false;
		} catch (Exception e) {
			log.error(file + " format is error");
			result = false;
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				log.error(file + "happen io exception");
				result = false;
			}
		}
		return result;
	}
}
