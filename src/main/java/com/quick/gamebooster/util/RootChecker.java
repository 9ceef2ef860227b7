package com.quick.gamebooster.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class RootChecker {
    // Some commonly used paths to check for the existence of the "su" binary,
    // which indicates root access on the device.
    private static final String[] ROOT_PATHS = new String[]{
            "/system/xbin",
            "/system/bin"
    };

    /**
     * Checks whether the device has root access by listing some common locations
     * and looking for the "su" binary.
     *
     * @return true if the device is rooted, false otherwise.
     */
    public static boolean isRootSupport() {
        BufferedReader reader = null;
        DataOutputStream os = null;
        boolean isRoot = false;
        Process process = null;

        // Stops at the first directory whose listing holds an entry named exactly "su"; later
        // directories are listed only when earlier ones had none.
        for (int i = 0; i < ROOT_PATHS.length; i++) {
            try {
                // Execute an "ls" command on the current path.
                process = Runtime.getRuntime().exec("ls " + ROOT_PATHS[i]);
                os = new DataOutputStream(process.getOutputStream());
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                os.flush();
                // Output is read only after the process exits, in the finally block below.
                process.waitFor();
            } catch (Exception e) {
                // Ignore exceptions.
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }

                    // Check if the output contains "su".
                    String s;
                    // If exec failed on the first path, reader is still null, and the resulting
                    // exception is absorbed by the catch below, leaving isRoot false.
                    while ((s = reader.readLine()) != null) {
                        if (s.equals("su")) {
                            isRoot = true;
                            break;
                        }
                    }

                    // Clean up resources.
                    process.destroy();
                } catch (Exception e) {
                    // Ignore exceptions.
                } finally {
                    // Returns from the finally as soon as a match is found, regardless of any
                    // exception above.
                    if (isRoot) return isRoot;
                }
            }
        }
        return isRoot;
    }
}
