/*
 * Finds processes by running ps and parsing its text output, and reads a process's CPU time from
 * /proc. The three ps readers share one pattern: start ps, close its stdin, read lines in a
 * finally block, destroy and wait for the process, then parse what was gathered, returning a
 * partial result rather than throwing. Each kept line is collapsed to single spaces and split, and
 * its second field is taken as the pid.
 */
package com.quick.gamebooster.util;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model.NamedCount;
import thirdparty.gallery.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessUtil {

	/**
	 * Collects pids of the package's main process, whose line ends with the name, and of its named
	 * sub-processes, whose line contains the name followed by a colon.
	 */
	public static List<Integer> getPidFuzzy(String pkgName) {
		Process p = null;
		BufferedReader in = null;
		String strLine;
		String str;
		List<Integer> processIdList = new ArrayList<Integer>();
		List<String> processInfoList = new ArrayList<String>();
		DataOutputStream dos = null;
		try {
			p = Runtime.getRuntime().exec("ps");
			dos = new DataOutputStream(p.getOutputStream());
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));

			dos.flush();
			// Output is read in the finally block below, and ps is waited for only after that,
			// so a full pipe can't keep it from exiting.

		} catch (Exception e) {
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				// If exec failed, in is null, so this read throws, the exception is swallowed and
				// an empty list results.
				while ((strLine = in.readLine()) != null) {
					if (strLine.endsWith(pkgName) || strLine.contains(pkgName + ":")) {
						str = strLine;
						processInfoList.add(str);
					}
				}
				p.destroy();
				p.waitFor();
			} catch (Exception e1) {
			} finally {
				try {
					for (String infoString : processInfoList) {
						infoString = infoString.replaceAll("\\s+", " ");
						String[] pidInfo = infoString.split(" ");
						// For a line like "u0_a12 1234 200 ..." the second field 1234 is the pid;
						// a second field that is not a number ends the loop, keeping the pids
						// already added.
						processIdList.add(Integer.valueOf(pidInfo[1]));
					}
				} catch (Exception e1) {

				} finally {
					// whatever was collected is returned, even after a failure
					return processIdList;
				}

			}
		}
	}

	public static int getPid(String pkgName) {
		Process p = null;
		BufferedReader in = null;
		String strLine;
		String str = null;
		int pid = -1;
		DataOutputStream dos = null;
		try {
			p = Runtime.getRuntime().exec("ps");
			dos = new DataOutputStream(p.getOutputStream());
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));

			dos.flush();

		} catch (Exception e) {
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				// the first matching line is used
				while ((strLine = in.readLine()) != null) {
					// Only a line ending in the name counts, so sub-processes named with a colon
					// suffix are not found here.
					if (strLine.endsWith(pkgName)) {
						str = strLine;
						break;
					}
				}
				p.destroy();
				p.waitFor();
			} catch (Exception e1) {
			} finally {
				try {
					if (!StringUtils.isEmpty(str)) {
						String processInfo = str.replaceAll("\\s+", " ");
						String[] pidInfo1 = processInfo.split(" ");
						pid = Integer.valueOf(pidInfo1[1]);
					}

				} catch (Exception e1) {

				} finally {
					// -1 is returned when no pid could be read
					return pid;
				}

			}
		}
	}

	public static List<NamedCount> getRunningAppList(boolean isSystemApp) {
		Process p = null;
		BufferedReader in = null;
		String str;
		List<NamedCount> processIdList = new ArrayList<NamedCount>();
		DataOutputStream dos = null;
		try {
			p = Runtime.getRuntime().exec("ps");
			dos = new DataOutputStream(p.getOutputStream());
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));

			dos.flush();

		} catch (Exception e) {
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				while ((str = in.readLine()) != null) {
					try {
						if (isSystemApp) {
							// With isSystemApp true, only lines starting with u0 in any case are
							// kept.
							if (!str.toLowerCase().startsWith("u0")) {
								continue;
							}
						}

						str = str.replaceAll("\\s+", " ");
						NamedCount infoNamedCount = new NamedCount();
						String[] pidInfo = str.split(" ");
						// name takes the last field, and count holds the pid.
						infoNamedCount.name = pidInfo[pidInfo.length - 1];
						infoNamedCount.count = Integer.valueOf(pidInfo[1]);
						processIdList.add(infoNamedCount);
					} catch (Exception e) {
						// The ps header starts with USER and fails on the pid parse, so it is
						// skipped silently; any other unparsable line is sent as an analytics
						// event inside its own session.
						if (!str.toLowerCase().startsWith("user")) {
							Statistics.onStartSession(ApplicationEx.getInstance());
							Map<String, String> params = new HashMap<String, String>();
							params.put("错误码", str);
							Statistics.logEvent("读取进程信息错误", params);
							Statistics.onEndSession(ApplicationEx.getInstance());
						}
					}

				}
				p.destroy();
				p.waitFor();
			} catch (Exception e) {
			} finally {
				// whatever was collected is returned, even after a failure
				return processIdList;
			}
		}
	}

	public static long getAppProcessTime(final int pid) {
		long ret = 0;
		FileInputStream fs = null;
		String pid_statm = null;
		try {
			// Reads the whole stat file of the pid; on failure pid_statm stays null and 0 is
			// returned.
			fs = new FileInputStream("/proc/" + pid + "/stat");
			byte[] buffer = new byte[1024];
			int len;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = fs.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			pid_statm = bos.toString();
			bos.close();
		} catch (Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (pid_statm != null) {
			String pid_statm_split[] = pid_statm.split(" ");
			if (pid_statm_split != null && pid_statm_split.length >= 17) {
				// Zero-based fields 13 to 16 of /proc/<pid>/stat are utime, stime, cutime and
				// cstime in clock ticks; fewer than 17 fields leaves the result at 0.
				ret = Long.valueOf(pid_statm_split[13]) + Long.valueOf(pid_statm_split[14]) + Long.valueOf(pid_statm_split[15]) + Long.valueOf(pid_statm_split[16]);
			}
		}
		return ret;
	}

}
