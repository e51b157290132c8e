/*
 * Static helpers for an environment-check flow. JSON rule lists (files, app list, properties, exec
 * commands) are parsed into an EnvCheckConfig, with cached and online sources merged into one
 * config. That config is then filtered against the device through methods looked up by reflection
 * on the class CheckerLoader supplies, and written back to JSON under the same keys. The class
 * also reads a packed model file, checks three embedded models by MD5 before ModelWriter stores
 * them, and offers device, permission, full-screen, shuffling and glow-bitmap helpers. The only
 * shared state is the public config field and the preference key for cache expiry.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.KeyGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EnvCheckConfig.ExecRule;
import unnamed.EnvCheckConfig.FileRule;
import unnamed.EnvCheckConfig.PropertyRule;

public class CheckUtils {

    public static EnvCheckConfig config = null;

    /**
     * Preference key under which getCacheExpireTime reads the expiry timestamp in milliseconds.
     */
    static final String CACHE_EXPIRE_KEY = "megvii_liveness_expiretime";

    /**
     * Reads the "property" array into PropertyRule objects, each a name plus its "detail" strings.
     * A missing "property" key, or any entry without a "detail" array, throws JSONException. That
     * exception is printed and ends parsing, so the returned list holds only the rules read before
     * the failure. The list is never null.
     */
    public static List<PropertyRule> parsePropertyRules(JSONObject obj) {
        List<PropertyRule> propertyRules = new ArrayList<>();
        try {
            JSONArray array = obj.getJSONArray("property");
            for (int i=0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PropertyRule propertyRule = new PropertyRule();
                // optString yields an empty string rather than throwing when "name" is absent.
                propertyRule.name = item.optString("name");

                JSONArray detail = item.getJSONArray("detail");
                List<String> list = new ArrayList<>();
                for (int j=0; j < detail.length(); j++) {
                    String str = detail.optString(j);
                    list.add(str);
                }
                propertyRule.detail = list;

                propertyRules.add(propertyRule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return propertyRules;
    }

    /**
     * Same shape and failure behaviour as parsePropertyRules, reading the "exec" array into
     * ExecRule objects.
     */
    public static List<ExecRule> parseExecRules(JSONObject obj) {
        List<ExecRule> execs = new ArrayList<>();
        try {
            JSONArray array = obj.getJSONArray("exec");
            for (int i=0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ExecRule execRule = new ExecRule();
                execRule.name = item.optString("name");

                JSONArray detail = item.getJSONArray("detail");
                List<String> list = new ArrayList<>();
                for (int j=0; j < detail.length(); j++) {
                    String str = detail.optString(j);
                    list.add(str);
                }
                execRule.detail = list;

                execs.add(execRule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return execs;
    }

    /**
     * Reads the "files" array into FileRule objects. "type" and "path" fall back to empty strings
     * when absent, and content keeps FileRule's default unless a "content" array is present. A
     * JSONException stops parsing and returns the rules read so far.
     */
    public static List<FileRule> parseFileRules(JSONObject obj) {
        List<FileRule> files = new ArrayList<>();
        try {
            JSONArray array = obj.getJSONArray("files");
            for (int i=0; i < array.length(); i++) {
                FileRule fileRule = new FileRule();
                JSONObject item = array.getJSONObject(i);
                fileRule.type = item.optString("type");
                fileRule.path = item.optString("path");
                // has() guards the optional array, since getJSONArray would throw and abort all
                // remaining rules.
                if (item.has("content")) {
                    List<String> list = new ArrayList<>();
                    JSONArray content = item.getJSONArray("content");
                    for (int j=0; j < content.length(); j++) {
                        String str = content.optString(j);
                        list.add(str);
                    }
                    fileRule.content = list;
                }
                files.add(fileRule);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Collects the "appList" string array; a missing key gives an empty list.
     */
    public static List<String> parseAppList(JSONObject obj) {
        List<String> apps = new ArrayList<>();
        try {
            JSONArray array = obj.getJSONArray("appList");
            for (int i=0; i < array.length(); i++) {
                apps.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Builds a new config by appending the cached rules first and then the online rules to the
     * same lists; duplicates are kept. A list field is created only when some source has that key,
     * so a field can still be null on return, and either source may be null. Example: the cache
     * has two file rules and the online source has one, giving three file rules with the cached
     * two first.
     */
    public static EnvCheckConfig parseConfigs(JSONObject cacheConfigs, JSONObject onlineConfigs) {
        EnvCheckConfig config = new EnvCheckConfig();
        if (cacheConfigs != null) {
            try {
                if (cacheConfigs.has("files")) {
                    List<FileRule> files = parseFileRules(cacheConfigs);
                    // The null check lets the online block below append to a list the cache block
                    // already created.
                    if (config.fileRules == null) {
                        config.fileRules = new ArrayList<>();
                    }
                    config.fileRules.addAll(files);
                }
                if (cacheConfigs.has("appList")) {
                    List<String> apps = parseAppList(cacheConfigs);
                    if (config.appList == null) {
                        config.appList = new ArrayList<>();
                    }
                    config.appList.addAll(apps);
                }
                if (cacheConfigs.has("property")) {
                    List<PropertyRule> propertyRules = parsePropertyRules(cacheConfigs);
                    if (config.propertyRules == null) {
                        config.propertyRules = new ArrayList<>();
                    }
                    config.propertyRules.addAll(propertyRules);
                }
                if (cacheConfigs.has("exec")) {
                    List<ExecRule> execs = parseExecRules(cacheConfigs);
                    if (config.execRules == null) {
                        config.execRules = new ArrayList<>();
                    }
                    config.execRules.addAll(execs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Handled in its own try, so a failure while reading the cache does not stop the online
        // rules from being added.
        if (onlineConfigs != null) {
            try {
                if (onlineConfigs.has("files")) {
                    List<FileRule> files = parseFileRules(onlineConfigs);
                    if (config.fileRules == null) {
                        config.fileRules = new ArrayList<>();
                    }
                    config.fileRules.addAll(files);
                }
                if (onlineConfigs.has("appList")) {
                    List<String> apps = parseAppList(onlineConfigs);
                    if (config.appList == null) {
                        config.appList = new ArrayList<>();
                    }
                    config.appList.addAll(apps);
                }
                if (onlineConfigs.has("property")) {
                    List<PropertyRule> propertyRules = parsePropertyRules(onlineConfigs);
                    if (config.propertyRules == null) {
                        config.propertyRules = new ArrayList<>();
                    }
                    config.propertyRules.addAll(propertyRules);
                }
                if (onlineConfigs.has("exec")) {
                    List<ExecRule> execs = parseExecRules(onlineConfigs);
                    if (config.execRules == null) {
                        config.execRules = new ArrayList<>();
                    }
                    config.execRules.addAll(execs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }


    /**
     * Turns exec rules back into the {name, detail} objects that parseExecRules reads. Rules with
     * a null or empty detail list are left out, and a null or empty input yields an empty array.
     */
    public static JSONArray execRulesToJson(List<ExecRule> execRules) {
        JSONArray execRulesObj = new JSONArray();
        if (execRules != null && execRules.size() > 0) {
            try {
                for (int i=0; i < execRules.size(); i++) {
                    ExecRule execRule = execRules.get(i);
                    List<String> contents = execRule.detail;
                    if (contents != null && contents.size() > 0) {
                        JSONObject contentsObj = new JSONObject();
                        JSONArray ja = new JSONArray();
                        for (int j=0; j < contents.size(); j++) {
                            ja.put(j, contents.get(j));
                        }
                        contentsObj.put("name", execRule.name);
                        contentsObj.put("detail", ja);
                        execRulesObj.put(contentsObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return execRulesObj;
    }

    /**
     * Same as execRulesToJson, for property rules: rules whose detail is null or empty are
     * dropped.
     */
    public static JSONArray propertyRulesToJson(List<PropertyRule> propertyRules) {
        JSONArray propertyRulesObj = new JSONArray();
        if (propertyRules != null && propertyRules.size() > 0) {
            try {
                for (int i=0; i < propertyRules.size(); i++) {
                    PropertyRule propertyRule = propertyRules.get(i);
                    List<String> contents = propertyRule.detail;
                    if (contents != null && contents.size() > 0) {
                        JSONObject contentsObj = new JSONObject();
                        JSONArray ja = new JSONArray();
                        for (int j=0; j < contents.size(); j++) {
                            ja.put(j, contents.get(j));
                        }
                        contentsObj.put("name", propertyRule.name);
                        contentsObj.put("detail", ja);
                        propertyRulesObj.put(contentsObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return propertyRulesObj;
    }

    /**
     * Unlike the other serializers, this one writes every file rule, including rules without
     * content. "content" is omitted when the list is null or empty, which matches the has() check
     * in parseFileRules.
     */
    public static JSONArray fileRulesToJson(List<FileRule> fileRules) {
        JSONArray fileRulesObj = new JSONArray();
        if (fileRules != null && fileRules.size() > 0) {
            try {
                for (int i=0; i < fileRules.size(); i++) {
                    FileRule fileRule = fileRules.get(i);
                    JSONObject contentsObj = new JSONObject();
                    contentsObj.put("type", fileRule.type);
                    contentsObj.put("path", fileRule.path);

                    List<String> contents = fileRule.content;
                    if (contents != null && contents.size() > 0) {
                        JSONArray ja = new JSONArray();
                        for (int j=0; j < contents.size(); j++) {
                            ja.put(j, contents.get(j));
                        }
                        contentsObj.put("content", ja);
                    }
                    // Index i matches the loop position because no rule is skipped here.
                    fileRulesObj.put(i, contentsObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fileRulesObj;
    }

    /**
     * Writes all four sections under the keys parseConfigs expects, so the result can be passed
     * back as its cache source. Each key is always present, as an empty array when its list is
     * null or empty. A null config gives an empty object.
     */
    public static JSONObject configToJson(EnvCheckConfig config) {
        JSONObject cacheObj = new JSONObject();
        if (config != null) {
            try {
                cacheObj.put("files", fileRulesToJson(config.fileRules));

                List<String> appList = config.appList;
                JSONArray appListObj = new JSONArray();
                if (appList != null && appList.size() > 0) {
                    try {
                        for (int i=0; i < appList.size(); i++) {
                            appListObj.put(i, appList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cacheObj.put("appList", appListObj);

                cacheObj.put("property", propertyRulesToJson(config.propertyRules));

                cacheObj.put("exec", execRulesToJson(config.execRules));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return cacheObj;
    }

    /**
     * Reads exactly four bytes as a big-endian int, e.g. {0,0,1,2} gives 258; any other length
     * returns -1.
     */
    public static int bytesToInt(byte[] res) {
        if (res.length != 4) {
            return -1;
        }

        // Masking with 0xff stops sign extension, so a byte such as 0x80 contributes 128 rather
        // than -128.
        return (res[0] & 0xff) << 24 | (res[1] & 0xff) << 16 | (res[2] & 0xff) << 8 | (res[3] & 0xff) << 0;
    }

    /**
     * Creates a random 128-bit AES key and returns it via bytesToHex as 32 lowercase hex
     * characters. If AES is unavailable, an empty string is returned.
     */
    public static String generateAesKeyHex()
    {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            Key key = keyGenerator.generateKey();
            return bytesToHex(key.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将byte数组转换为16进制字符串
     *
     * @param b
     *            byte[]
     * @return 16进制字符串
     */
    @SuppressWarnings({"unused"})
    public static String bytesToHex(byte[] b) {
        StringBuffer hexstring = new StringBuffer();
        String stmp = "";

        for (int n = 0; n < b.length; n++) {
            // Integer.toHexString sign-extends negative bytes to eight digits, e.g. -1 becomes
            // "ffffffff", and substring(6) keeps the last two, "ff". Values below 16 give one
            // digit and are padded, e.g. 5 becomes "05". Output is lowercase, unlike md5Hex.
            stmp = Integer.toHexString(b[n]);
            if (stmp.length() > 3) {
                stmp = stmp.substring(6);
            } else if (stmp.length() < 2) {
                stmp = "0" + stmp;
            }
            hexstring.append(stmp);
        }
        return hexstring.toString();
    }

    /**
     * 读取模型包，校验RECT、LMK、ACTION三个模型的md5后写入
     */
    public static boolean loadModelPackage(Context context, String absPath, byte[] buf) {
        // Fails early only when neither source is given. When the path is non-empty it is used and
        // the buffer is ignored.
        if (TextUtils.isEmpty(absPath) &&
                (buf == null || buf.length == 0)) {
            return false;
        }

        InputStream ism = null;
        try {
            int size;
            byte[] buffer;
            String md5sum;

            if (!TextUtils.isEmpty(absPath)) {
                ism = new FileInputStream(absPath);
            } else {
                ism = new ByteArrayInputStream(buf);
            }

            // Expected layout: a four-byte big-endian length, then a JSON header array of that
            // many bytes, then the RECT, LMK and ACTION model bytes in that order. Each model is
            // sized by the "length" of its matching header entry.
            buffer = new byte[4];
            ism.read(buffer);
            size = bytesToInt(buffer);

            buffer = new byte[size];
            ism.read(buffer);
            // The header bytes are decoded with the platform default charset.
            JSONArray jsonArray = new JSONArray(new String(buffer));
            // Exactly three header entries are required, one per model, in the same order as the
            // data that follows.
            if (jsonArray.length() != 3) {
                return false;
            }

            Logger.log("jsonArray", jsonArray.toString());

            JSONObject rectObj = jsonArray.getJSONObject(0);
            int rectLen = rectObj.getInt("length");
            String rectMd5Str = rectObj.getString("md5");
            byte[] rectModelBytes = new byte[rectLen];
            ism.read(rectModelBytes);

            // Each model must equal both the digest its header declares and a fixed digest. md5Hex
            // returns uppercase, so the header's "md5" must also be uppercase hex for equals to
            // succeed.
            md5sum = md5Hex(rectModelBytes);
            if (!md5sum.equals(rectMd5Str)) {
                return false;
            }
            // RECT模型的md5值
            if (!md5sum.equals("07FCAA80BE72E687D9D80E74238EDA76")) {
                return false;
            }
            // Each model is written as soon as it passes. If a later model fails, the earlier ones
            // are already stored and the method still returns false.
            ModelWriter.write(context, rectModelBytes, ModelType.RECT);


            JSONObject lmkObj = jsonArray.getJSONObject(1);
            int lmkLen = lmkObj.getInt("length");
            String lmkMd5Str = lmkObj.getString("md5");
            byte[] lmkModelBytes = new byte[lmkLen];
            ism.read(lmkModelBytes);

            md5sum = md5Hex(lmkModelBytes);
            if (!md5sum.equals(lmkMd5Str)) {
                return false;
            }

            // LMK模型的md5值
            if (!md5sum.equals("06CAD07D86D41EF06C18AAEF2F53204E")) {
                return false;
            }
            ModelWriter.write(context, lmkModelBytes, ModelType.LMK);

            JSONObject actObj = jsonArray.getJSONObject(2);
            int actLen = actObj.getInt("length");
            String actMd5Str = actObj.getString("md5");
            byte[] actModelBytes = new byte[actLen];
            ism.read(actModelBytes);

            md5sum = md5Hex(actModelBytes);
            // The operands are reversed compared with the checks above. actMd5Str comes from
            // getString and is non-null, so the outcome is the same.
            if (!actMd5Str.equals(md5sum)) {
                return false;
            }

            // ACTION模型的md5值
            if (!md5sum.equals("197DBFC975E680C9D914386C71EBE60F")) {
                return false;
            }
            ModelWriter.write(context, actModelBytes, ModelType.ACTION);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (ism != null) {
                try {
                    ism.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after all three models passed both checks and were written.
        return true;
    }

    /**
     * 检测网络是否连接
     * @return true:网络可用  false:网络不可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A null
        // array counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有摄像头（后置或前置），且系统版本不低于Android 4.3
     */
    public static boolean hasFrontCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Either camera feature satisfies this check. With neither feature, the API level is not
        // consulted.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }
        return false;
    }

    /**
     * 摄像头是否已经授权
     */
    public static boolean hasCameraPermission(Context context) {
        // From API 23 the runtime permission state is queried. Earlier releases use the
        // PackageManager check against this package's own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = context.checkSelfPermission(Manifest.permission.CAMERA);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        int result = context.getPackageManager().checkPermission(Manifest.permission.CAMERA, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 录音是否已经授权
     */
    public static boolean hasRecordAudioPermission(Context context) {
        // Same two-path check as hasCameraPermission, for RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        int result = context.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * MD5，返回大写16进制字符串
     */
    public static String md5Hex(byte[] data) {
        String hash = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte digest[] = md5.digest(data);
            // Each digest byte is masked to 0–255 and padded to two digits, e.g. 0x0A gives "0a".
            // The whole string is then uppercased, giving 32 characters.
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hash += hex;
            }
            hash = hash.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * 设置全屏
     */
    public static void hideSystemUi(Activity activity) {
        // API 12 to 18 hides the navigation and status bars. API 19 and above hides navigation
        // with sticky immersive mode instead of the fullscreen flag. API 11 and below leaves the
        // UI unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void toggleImmersiveMode(Activity activity) {
        // Flips the hide-navigation, fullscreen and sticky-immersive flags by XOR on the current
        // visibility, each only on releases that define it, so two calls restore the original
        // state. A flag that is already set gets cleared rather than forced on.
        int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * 交换数组中两个位置的元素
     */
    public static void swap(int numbers[],int x,int y)
    {
        // Leaves the array unchanged when it has 0 or 1 elements, or when x or y is past the end.
        if(numbers.length <= 1 || x >= numbers.length || y >= numbers.length)
        {
            return;
        }

        int t = numbers[x];
        numbers[x] = numbers[y];
        numbers[y] = t;
    }

    /**
     * 打乱数组顺序；onlyFirst为true时只交换前两个元素
     */
    public static void shuffle(int[] numbers, boolean onlyFirst)
    {
        // Null arrays and arrays of one element are left alone.
        if(numbers == null || numbers.length <= 1) {
            return;
        }

        // With onlyFirst the result is deterministic: the first two elements always trade places,
        // e.g. {1,2,3} becomes {2,1,3}. The inner length check is always true here because of the
        // guard above.
        if(onlyFirst) {
            if(numbers.length >= 2){
                swap(numbers,0,1);
            }
            return;
        }

        // Fisher–Yates shuffle from the end: position i-1 swaps with a random index in [0, i). For
        // length 3, index 2 swaps with one of 0..2, then index 1 swaps with 0 or 1. A new Random
        // is created on every pass.
        for(int i = numbers.length; i > 1; i--)
        {
            Random random = new Random();
            swap(numbers,i-1,random.nextInt(i));
        }
    }

    /**
     * Draws a 60×60 radial glow in the given RGB colour. Alpha falls linearly from 0.2 at the
     * centre to 0 at radius 30, is capped at 0.135, then scaled by 255. The input colour's own
     * alpha byte is ignored because colorToArgb fixes it at 255.
     */
    public static Bitmap createGlowBitmap(int colorVal) {
        final int[] argb = colorToArgb(colorVal);
        final float baseAlpha = 0.2f;
        final int maskSize = 60;
        final Bitmap bitmap = Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.ARGB_8888);
        final float maskRadius = maskSize / 2.0f;
        for (int i = 0; i < maskSize; i++) {
            for (int j = 0; j < maskSize; j++) {
                final float j_diff = j - maskRadius;
                final float i_diff = i - maskRadius;
                // 得到当前位置与中心位置之间的距离
                final float distance = (float) Math.sqrt(j_diff * j_diff + i_diff * i_diff);
                // 转换为透明度
                float alpha = distance >= maskRadius ? 0.0f : (baseAlpha * (1.0f - distance / maskRadius));

                // The cap flattens the centre: 0.2*(1-d/30) exceeds 0.135 for d below 9.75, so
                // that disc gets alphaValue 34 (0.135*255 = 34.4, truncated). At d = 15 alpha is
                // 0.1, giving 25; at d of 30 or more, including the corners, it is 0.
                alpha = alpha >= 0.135f ? 0.135f : alpha;
                int alphaValue = (int) (alpha * argb[3]);

                // Packs alpha, red, green and blue in ARGB_8888 order. setPixel takes x = i and y
                // = j, which makes no difference for this symmetric mask.
                bitmap.setPixel(i, j, (alphaValue << 24) | (argb[0] << 16) | (argb[1] << 8) | argb[2]);
            }
        }

        return bitmap;
    }

    /**
     * Returns {red, green, blue, alpha} in that order, not ARGB, with alpha always 255; e.g.
     * 0x80FF8000 gives {255, 128, 0, 255}.
     */
    public static int[] colorToArgb(int color) {
        int red = (color & 0x00FF0000) >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = (color & 0x000000FF);
        int alpha = 255;
        return new int[]{red, green, blue, alpha};
    }

    /**
     * 获取配置缓存到期时间，已过期时返回0
     */
    public static long getCacheExpireTime(Context context) {
        // Returns the stored expiry in milliseconds only while it lies in the future. A past
        // expiry, or a never-stored key (default 0), yields 0, so 0 means the cache is expired or
        // absent.
        long current = System.currentTimeMillis();
        Logger.log("current", "" + current);
        long cacheExpireTime = (long) PrefsHelper.get(context, CACHE_EXPIRE_KEY, 0L);
        Logger.log("cacheExpire", "" + cacheExpireTime);
        return cacheExpireTime > current ? cacheExpireTime : 0;
    }


    /**
     * 通过反射调用检测类，过滤出命中的检测规则
     */
    public static EnvCheckConfig filterRules(Context context, EnvCheckConfig config) {

        // Mutates the given config in place and returns the same object. A rule is kept only if
        // the checker class from CheckerLoader reports a hit, and a kept rule has its list
        // replaced by what was found. A null checker class or a failed reflective call counts as a
        // miss and removes the rule. The exception is file rules of types other than "1" and "2",
        // which are always kept untouched.
        List<FileRule> fileRules = config.fileRules;
        if (fileRules != null && fileRules.size() > 0) {
            // Walking backwards lets remove() drop the current element without shifting the ones
            // still to visit.
            for (int i = fileRules.size() -1; i >= 0; i--) {
                FileRule fileRule = fileRules.get(i);
                // A type "1" rule survives only when checkFileExist reports its path exists; its
                // content stays as it was.
                if (fileRule.type.equals("1")) {
                    Class checkerClass = CheckerLoader.getInstance().checkerClass;
                    boolean isExist;
                    if (checkerClass != null) {
                        try {
                            isExist = (Boolean) checkerClass.getMethod("checkFileExist", String.class)
                                    .invoke(null, fileRule.path);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            isExist = false;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            isExist = false;
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            isExist = false;
                        }
                    } else {
                        isExist = false;
                    }
                    if (isExist) {
                        continue;
                    }
                } else {
                    // 其它类型的规则保留
                    if (!fileRule.type.equals("2")) {
                        continue;
                    }
                    // A type "2" rule survives when checkFilesByPath returns a non-empty list, and
                    // that list replaces the rule's content. Unlike the other lookups, this one
                    // uses getDeclaredMethod, which searches only methods declared directly on the
                    // checker class.
                    Class checkerClass = CheckerLoader.getInstance().checkerClass;
                    List<String> keyWords = new ArrayList<>();
                    if (checkerClass != null) {
                        try {
                            keyWords = (List<String>) checkerClass.getDeclaredMethod("checkFilesByPath", String.class, List.class)
                                    .invoke(null, fileRule.path, fileRule.content);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    if (keyWords != null && keyWords.size() != 0) {
                        // content is cleared and refilled rather than reassigned, so it must be a
                        // mutable, non-null list at this point.
                        fileRule.content.clear();
                        fileRule.content.addAll(keyWords);
                        continue;
                    }
                }
                // remove(Object) drops the first equal element; every miss of type "1" or "2"
                // reaches here.
                fileRules.remove(fileRule);
            }
        }

        // The whole app list is replaced by checkAppList's result. It ends empty when the checker
        // is missing, the call fails or nothing is found.
        List<String> appList = config.appList;
        if (appList != null && appList.size() > 0) {
            Class checkerClass = CheckerLoader.getInstance().checkerClass;
            List<String> apps = new ArrayList<>();
            if (checkerClass != null) {
                try {
                    apps = (List<String>) checkerClass.getMethod("checkAppList", Context.class, List.class)
                            .invoke(null, context, appList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            appList.clear();
            if (apps != null && apps.size() > 0) {
                appList.addAll(apps);
            }
        }

        List<PropertyRule> propertyRules = config.propertyRules;
        if (propertyRules != null && propertyRules.size() > 0) {
            for (int i = propertyRules.size() -1; i >= 0; i--) {
                PropertyRule rule = propertyRules.get(i);
                String name = rule.name;
                List<String> apps = rule.detail;
                boolean isInWhitelist = false;
                // An exact, case-sensitive match against PropertyWhitelist.whitelist decides
                // between a direct property read and getCustomProperty.
                for (String whitename : PropertyWhitelist.whitelist) {
                    if (name.equals(whitename)) {
                        isInWhitelist = true;
                        break;
                    }
                }

                if (isInWhitelist) {
                    boolean isInApp = false;
                    // Turns the rule name into a property key, e.g. "ABC_DEF" becomes "abc.def".
                    String propertyKey = name.toLowerCase().replace("_", ".");
                    Class checkerClass = CheckerLoader.getInstance().checkerClass;
                    String property = "";
                    if (checkerClass != null) {
                        try {
                            property = (String) checkerClass.getMethod("getProperty", String.class)
                                    .invoke(null, propertyKey);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    // A hit means the property value contains any detail string as a substring.
                    // The detail list is then replaced by the single full value, e.g. detail {"x"}
                    // with value "a-x-b" leaves {"a-x-b"}.
                    if (property != null) {
                        for (String app : apps) {
                            if (property.contains(app)) {
                                apps.clear();
                                apps.add(property);
                                isInApp = true;
                                break;
                            }
                        }
                    }
                    // Whitelisted rules with no match, a null value or no checker class fall
                    // through to removal.
                    if (isInApp) continue;
                } else {
                    Class checkerClass = CheckerLoader.getInstance().checkerClass;
                    List<String> result = new ArrayList<>();
                    if (checkerClass != null) {
                        try {
                            result = (List<String>) checkerClass.getMethod("getCustomProperty", Context.class, String.class, List.class)
                                    .invoke(null, context, name, apps);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    if (result != null && result.size() > 0) {
                        apps.clear();
                        apps.addAll(result);
                        continue;
                    }
                }
                propertyRules.remove(rule);
            }
        }

        List<ExecRule> execRules = config.execRules;
        if (execRules != null && execRules.size() > 0) {
            // Iterator.remove is used because rules are dropped while iterating forward. A plain
            // List.remove here would make the next iterator step throw
            // ConcurrentModificationException.
            Iterator<ExecRule> iterator = execRules.iterator();
            while (iterator.hasNext()) {
                ExecRule next = iterator.next();
                String cmd = next.name;
                List<String> apps = next.detail;
                Class checkerClass = CheckerLoader.getInstance().checkerClass;
                List<String> result = new ArrayList<>();
                if (checkerClass != null) {
                    try {
                        // exec_cus receives the rule's name. A non-empty returned list replaces
                        // detail; an empty or null result removes the rule.
                        result = (List<String>) checkerClass.getMethod("exec_cus", Context.class, String.class)
                                .invoke(null, context, cmd);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                if (result != null && result.size() > 0) {
                    apps.clear();
                    apps.addAll(result);
                    continue;
                }
                iterator.remove();
            }
        }
        // Same instance as the argument, now holding only the rules that hit.
        return config;
    }
}
