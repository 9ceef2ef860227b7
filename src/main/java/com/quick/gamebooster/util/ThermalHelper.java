/*
 * Reads the device temperature from Linux sysfs files and scales raw readings into a 0–100 range;
 * it also exposes a reflective battery-capacity lookup. getDeviceTemperature tries getTempBySys
 * first and falls back to getTemperatureSensor. getTempBySys rereads a path cached under
 * "global_temp_path" in the app's global preferences. Failing that, it scans thermal-zone
 * directories, then hwmon directories, then a fixed file list, and writes the first usable path
 * back to that preference so later calls read it directly. Paths stored as values in the
 * "temp_black_list_file" preferences are skipped by the directory scan and by the list probe.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quick.gamebooster.ApplicationEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class ThermalHelper {
    /**
     * Tries five fixed sysfs files in order and keeps the first one with non-blank content.
     * Readings above 100 are divided by 10 until they fit, so 35400 becomes 35. Content that is
     * not a single integer, such as two lines, makes parseInt throw and the method returns 0; a
     * negative reading is returned unchanged.
     */
    public static int getTemperatureSensor() {
        int temperate = 0;
        String value = ReadInfo("/sys/class/hwmon/hwmon0/device/temp1_input");
        // ReadInfo gives "" for a missing file, so blank content moves on to the next candidate.
        if (value == null || value.trim().equals("")) {
            value = ReadInfo("/sys/class/power_supply/battery/temp");
        }
        if (value == null || value.trim().equals("")) {
            value = ReadInfo("/sys/class/power_supply/Battery/temp");
        }
        if (value == null || value.trim().equals("")) {
            value = ReadInfo("/sys/class/power_supply/battery/batt_temp");
        }
        if (value == null || value.trim().equals("")) {
            value = ReadInfo("/sys/devices/platform/tegra11-i2c.0/i2c-0/0-0036/power_supply/max170xx_battery/temp");
        }
        if (value != null && !value.trim().equals("")) {
            try {
                temperate = Integer.parseInt(value.trim());
                while (temperate > 100) {
                    temperate /= 10;
                }
            } catch (Exception ignored) {
            }
        }
        return temperate;
    }

    /**
     * Returns the file's lines, each followed by "\n", so a one-line file "battery" yields
     * "battery\n". A missing file, or a read error before the first line, yields "". Read errors
     * are swallowed, and the reader is closed in finally.
     */
    public static String ReadInfo(String filePath) {
        StringBuffer stringBuffer = new StringBuffer();
        File file = new File(filePath);
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(new File(filePath)));
                String str = null;
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuffer.append(str + "\n");
                }
            } catch (IOException ignored) {
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Walks the subdirectories of sysDirPath whose names start with thermalPrefix and reads each
     * one's thermalNode file as a sensor type, skipping battery, charger, fuel-gauge, memory,
     * board and similar types. The first remaining valueNode file holding a positive integer is
     * scaled, cached as global_temp_path and returned. The method returns 0 when no directory
     * qualifies, or when an exception ends the scan, for example when listFiles returns null and
     * the sort throws.
     */
    private static int scanSysDirForTemp(String sysDirPath, String thermalPrefix, String thermalNode, String valueNode, Context context) {
        int temp = 0;
        try {
            File file = new File(sysDirPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                // Names sort as strings, so thermal_zone10 is examined before thermal_zone2.
                Arrays.sort(files);
                for (File ff : files) {
                    if (ff.isDirectory() && ff.getName().startsWith(thermalPrefix)) {
                        File typeFile = new File(ff.getAbsolutePath() + File.separator + thermalNode);
                        if (typeFile.exists()) {
                            String type = ReadInfo(typeFile.getAbsolutePath());
                            // Type strings carry ReadInfo's trailing "\n", which is why the exact
                            // names include it. The equalsIgnoreCase tests ignore case, but
                            // startsWith("pm8") and the two contains checks are case-sensitive.
                            if (!type.equalsIgnoreCase("battery\n")
                                    && !type.equalsIgnoreCase("bms\n")
                                    && !type.equalsIgnoreCase("ti-charger\n")
                                    && !type.equalsIgnoreCase("ti-bms\n")
                                    && !type.equalsIgnoreCase("mtktswmt\n")
                                    && !type.equalsIgnoreCase("mtktspmic\n")
                                    && !type.equalsIgnoreCase("mtktsabb\n")
                                    && !type.equalsIgnoreCase("mtktsbattery\n")
                                    && !type.equalsIgnoreCase("mtktsbuck\n")
                                    && !type.equalsIgnoreCase("mtktsAP\n")
                                    && !type.equalsIgnoreCase("GPU-therm\n")
                                    && !type.equalsIgnoreCase("MEM-therm\n")
                                    && !type.equalsIgnoreCase("PLL-therm\n")
                                    && !type.equalsIgnoreCase("Tboard-therm\n")
                                    && !type.equalsIgnoreCase("Tboard_tegra\n")
                                    && !type.equalsIgnoreCase("Tdiode_tegra\n")
                                    && !type.equalsIgnoreCase("therm_est\n")
                                    && !type.equalsIgnoreCase("emmc_therm\n")
                                    && !type.startsWith("pm8")
                                    && !type.equalsIgnoreCase("pa_therm\n")
                                    && !type.equalsIgnoreCase("chg_therm\n")
                                    && !type.equalsIgnoreCase("wchg_therm\n")
                                    && !type.contains("battery")
                                    && !type.contains("max77854-fuelgauge")) {
                                File tempTypeFile = new File(ff.getAbsolutePath() + File.separator + valueNode);
                                if (tempTypeFile.exists()) {
                                    // 考虑黑名单
                                    if (isInTempBlackList(tempTypeFile.getAbsolutePath(), context)) {
                                        continue;
                                    }
                                    String tempStr = ReadInfo(tempTypeFile.getAbsolutePath());
                                    // isNumeric accepts digits only, so a negative or decimal
                                    // reading fails here and the loop moves on to the next
                                    // directory.
                                    if (isNumeric(tempStr.trim())) {
                                        temp = Integer.parseInt(tempStr.trim());
                                        // Zero is skipped because doubling it below would never
                                        // lift it above 20.
                                        if (temp > 0) {
                                            temp = Integer.parseInt(tempStr.trim());
                                        } else {
                                            continue;
                                        }
                                        // Scaling example: 45000 divides to 4500, then 450, then
                                        // 45, while a reading of 8 doubles to 16 and then 32.
                                        // Every accepted value therefore ends between 21 and 100.
                                        while (temp > 100) {
                                            temp /= 10;
                                        }

                                        while (temp <= 20) {
                                            temp = temp * 2;
                                        }

                                        // commit writes synchronously, so the cached path is
                                        // stored before the value is returned.
                                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("global_temp_path", tempTypeFile.getAbsolutePath()).commit();
                                        return temp;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return temp;
    }

    /**
     * A path counts as blacklisted when it equals any value in the blacklist preferences file;
     * keys are not checked and the match is exact.
     */
    private static boolean isInTempBlackList(String path, Context context) {
        SharedPreferences sp = getTempBlackListSharePrefer(context);
        Map<String, ?> items = sp.getAll();
        if (items != null && items.containsValue(path)) {
            return true;
        }
        return false;
    }

    /**
     * 根据sysfs来计算温度，取不到时退回到传感器文件
     */
    public static int getDeviceTemperature(Context context) {
        // A result of 0 or less from the sysfs search triggers the fallback, whose own result is
        // returned even if it is also 0.
        int temperature = getTempBySys(context);
        if (temperature <= 0) {
            temperature = getTemperatureSensor();
        }

        return temperature;
    }

    /**
     * 从sysfs温度节点读取温度，20及以下的读数会被翻倍放大
     */
    public static int getTempBySys(Context context) {
        int temperature = 0;
        String globalPath = ApplicationEx.getInstance().getGlobalSettingPreference().getString("global_temp_path", null);
        if (!TextUtils.isEmpty(globalPath)) {
            try {
                String tempStr = ReadInfo(globalPath);
                if (isNumeric(tempStr.trim())) {
                    temperature = Integer.parseInt(tempStr.trim());
                    while (temperature > 100) {
                        temperature = temperature / 10;
                    }

                    // The temperature > 0 guard is needed because 0 doubled stays 0, so this loop
                    // would never end.
                    while (temperature > 0 && temperature <= 20) {
                        temperature = temperature * 2;
                    }
                }
            } catch (Exception e) {
            }
        }

        // The full search runs only when the cached path is missing or gave no positive reading.
        // It tries thermal zones by "type" and "temp", then hwmon devices by "name" and
        // "temp1_input", then the fixed list.
        if (temperature <= 0) {
            temperature = scanSysDirForTemp("/sys/class/thermal/", "thermal_zone", "type", "temp", context);
            if (temperature <= 0) {
                temperature = scanSysDirForTemp("/sys/class/hwmon/", "hwmon", "name", "temp1_input", context);
                if (temperature <= 0) {
                    ArrayList<String> tmpFileList = new ArrayList<>();
                    tmpFileList.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
                    tmpFileList.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
                    tmpFileList.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
                    tmpFileList.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
                    tmpFileList.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
                    tmpFileList.add("/sys/devices/platform/tegra_tmon/temp1_input");
                    tmpFileList.add("/sys/devices/platform/s5p-tmu/temperature");
                    tmpFileList.add("/sys/kernel/debug/tegra_thermal/temp_tj");
                    tmpFileList.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
                    tmpFileList.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
                    tmpFileList.add("/sys/devices/platform/s5p-tmu/curr_temp");
                    try {
                        // With no cached path, the fixed list is probed. With a cached path, that
                        // file is read again, and the list is probed only if the new reading is
                        // numeric and not positive; a non-numeric cached file leaves the result at
                        // 0.
                        if (TextUtils.isEmpty(globalPath)) {
                            temperature = probeTempPaths(tmpFileList, context);
                        } else {
                            String tempStr = ReadInfo(globalPath);
                            if (isNumeric(tempStr.trim())) {
                                temperature = Integer.parseInt(tempStr.trim());
                                while (temperature > 100) {
                                    temperature = temperature / 10;
                                }

                                while (temperature > 0 && temperature <= 20) {
                                    temperature = temperature * 2;
                                }

                                if (temperature <= 0) {
                                    temperature = probeTempPaths(tmpFileList, context);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        int temp = 0;
        // Final range guard: any result outside 0 to 124 becomes 0.
        if (temperature >= 0 && temperature < 125) {
            temp = temperature;
        }
        return temp;

    }


    /**
     * Reads each listed path in order and skips blacklisted paths, missing files (ReadInfo gives
     * "", which isNumeric rejects) and zero readings. The first positive reading is scaled into
     * 21–100 the same way as in scanSysDirForTemp, cached as global_temp_path and returned; the
     * method returns 0 when no path qualifies.
     */
    private static int probeTempPaths(ArrayList<String> paths, Context context) {
        int temperature = 0;
        for (String path : paths) {
            if (isInTempBlackList(path, context)) {
                continue;
            } else {
                String tempStr = ReadInfo(path);
                if (isNumeric(tempStr.trim())) {
                    temperature = Integer.parseInt(tempStr.trim());
                    if (temperature > 0) {
                        temperature = Integer.parseInt(tempStr.trim());
                    } else {
                        continue;
                    }

                    while (temperature > 100) {
                        temperature = temperature / 10;
                    }

                    while (temperature <= 20) {
                        temperature = temperature * 2;
                    }
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("global_temp_path", path).commit();
                    return temperature;
                }
            }
        }

        return temperature;
    }

    /**
     * Returns true only for a non-empty string of ASCII digits, so "", "-3" and "36.5" all give
     * false.
     */
    public static final boolean isNumeric(String str) {
        if (!TextUtils.isEmpty(str))
            return str.matches("^[0-9]*$");
        return false;
    }

    /**
     * Builds the hidden PowerProfile class by reflection and asks its getAveragePower for
     * "battery.capacity". Each step catches its own failure: if construction fails the instance
     * stays null, the invoke then throws and is caught, and 0 is returned. The Double result is
     * unboxed by the (double) cast.
     */
    public static double getBatteryCapacity(Context context) {
        Object mPowerProfile_ = null;
        double mBatteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(context);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            mBatteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class).invoke(mPowerProfile_, "battery.capacity");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return mBatteryCapacity;
    }

    /**
     * Private-mode preferences file whose values list temperature paths excluded from the search;
     * this class only reads it.
     */
    public static SharedPreferences getTempBlackListSharePrefer(Context context) {
        return context.getSharedPreferences("temp_black_list_file", Context.MODE_PRIVATE);
    }
}
