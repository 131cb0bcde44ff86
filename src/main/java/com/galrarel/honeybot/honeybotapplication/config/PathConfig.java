/*
 * Builds file paths under the StorageUtils root directory and holds the robot flavor name.
 */
package com.galrarel.honeybot.honeybotapplication.config;

import com.raldalix.common.utils.StorageUtils;

/**
 * 存储所有的路径设置
 */
public class PathConfig {
    public static String getCutHeadPhotoPath() {
        return StorageUtils.getRootPath() + "/cutHeadPhotoTemp.jpg";
    }

    public static String getWebgPath(String name) {
        return StorageUtils.getRootPath() + "/_" + name + ".webg";
    }


    private static String robotFlavor;

    public static String getRobotFlavor() {
        return robotFlavor;
    }

    public static void setRobotFlavor(String robotFlavor) {
        // Only the three listed names are accepted; any other string throws RuntimeException.
        // getRobotFlavor returns null until this is called.
        switch (robotFlavor) {
            case "HyAndroidHoneyBot":
            case "HyAndroidCommon":
            case "HoneyDeer":
                PathConfig.robotFlavor = robotFlavor;
                break;
            default:
                throw new RuntimeException("The java code's robotFlavor should keep the same with gradle's flavor !");
        }
    }
}
