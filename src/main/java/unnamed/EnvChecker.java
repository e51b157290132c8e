/*
 * Static device checks that each take rule data and return only what they found: whether a path
 * exists, which keywords appear in a directory's file names, which listed packages are installed,
 * which listed values a system property contains, and the output lines of a command. Property
 * reads go through reflection on android.os.SystemProperties. A failed property read or command
 * gives an empty string or an empty list instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * CheckUtils.filterRules 通过反射调用的检测方法
 */
public class EnvChecker {

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 目录下文件名中出现的关键字
     */
    public static List<String> checkFilesByPath(String path, List<String> content) {
        List<String> keyWords = new ArrayList<>();
        // list() returns null when the path is not a readable directory, so a missing directory
        // yields no keywords.
        String[] names = new File(path).list();
        if (names == null) {
            return keyWords;
        }
        for (String keyWord : content) {
            for (String name : names) {
                if (name.contains(keyWord)) {
                    keyWords.add(keyWord);
                    // Each keyword is added at most once, on the first file name that contains it;
                    // e.g. keywords [su, absent] over the names [tool_su_bin] give [su].
                    break;
                }
            }
        }
        return keyWords;
    }

    /**
     * 列表中已安装的应用
     */
    public static List<String> checkAppList(Context context, List<String> appList) {
        List<String> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        for (String app : appList) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the add means the package is present.
                packageManager.getPackageInfo(app, 0);
                apps.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return apps;
    }

    public static String getProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 白名单外的属性：只返回属性值中出现的values，不上报原始值
     */
    public static List<String> getCustomProperty(Context context, String name, List<String> values) {
        List<String> result = new ArrayList<>();
        // The rule name is turned into a property key, e.g. RO_CUSTOM_FLAG becomes ro.custom.flag.
        String property = getProperty(name.toLowerCase().replace("_", "."));
        for (String value : values) {
            // Substring match: with the property alpha,beta and the values [beta, gamma], only
            // beta is returned.
            if (property.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * 执行命令，返回输出的各行
     */
    public static List<String> exec_cus(Context context, String cmd) {
        List<String> lines = new ArrayList<>();
        try {
            // The command string is split on whitespace and run without a shell, so 'echo hit'
            // runs echo with the argument hit and yields [hit]; only standard output is read,
            // until end of stream.
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }
}
