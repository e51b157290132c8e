/*
 * Robolectric tests for the config handling in CheckUtils: parseConfigs merging a cached and an
 * online JSON object, configToJson round-tripping the rules, and filterRules keeping only rules
 * that hit on the device. The last test creates real files in a temporary folder, installs a fake
 * package and overrides a system property, so each rule kind has both a hit and a miss.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so file rules
     * can point at real paths.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parseConfigsMergesCacheAndOnline() throws Exception {
        // org.json's lenient parser accepts unquoted keys and single-quoted strings; property
        // rules sit under the key property and exec rules under exec.
        JSONObject cache = new JSONObject("{files:[{type:'1',path:'/a'}],appList:['p1'],"
                + "property:[{name:'A',detail:['x']},{name:'B'}]}");
        JSONObject online = new JSONObject("{appList:['p2'],exec:[{name:'id',detail:['uid']}],"
                + "files:[{type:'2',path:'/d',content:['k']}]}");

        // The cache is read first, so its file rules and apps come before the online ones in the
        // merged lists: /a, then /d; p1, then p2.
        EnvCheckConfig config = CheckUtils.parseConfigs(cache, online);

        assertEquals(2, config.fileRules.size());
        assertEquals("/a", config.fileRules.get(0).path);
        assertEquals(Collections.singletonList("k"), config.fileRules.get(1).content);
        assertEquals(Arrays.asList("p1", "p2"), config.appList);
        // B lacks its detail array: A, parsed before it, stays
        assertEquals(1, config.propertyRules.size());
        assertEquals("A", config.propertyRules.get(0).name);
        assertEquals(Collections.singletonList("uid"), config.execRules.get(0).detail);
    }

    @Test
    public void configToJsonReadsBackToTheSameRules() throws Exception {
        JSONObject source = new JSONObject("{files:[{type:'2',path:'/d',content:['k']}],appList:['p1'],"
                + "property:[{name:'E',detail:[]},{name:'A',detail:['x']}],"
                + "exec:[{name:'e',detail:[]},{name:'id',detail:['uid']}]}");

        // A null online object means only the source is parsed.
        JSONObject json = CheckUtils.configToJson(CheckUtils.parseConfigs(source, null));
        // Parsing the written JSON again checks that configToJson emits the same keys that
        // parseConfigs reads.
        EnvCheckConfig back = CheckUtils.parseConfigs(json, null);

        // rules with an empty list are left out, the rest read back
        assertEquals(json.toString(), CheckUtils.configToJson(back).toString());
        assertEquals("A", back.propertyRules.get(0).name);
        assertEquals(1, back.execRules.size());
        assertEquals(Collections.singletonList("uid"), back.execRules.get(0).detail);
        assertEquals(Collections.singletonList("k"), back.fileRules.get(0).content);
        assertEquals(Collections.singletonList("p1"), back.appList);
    }

    @Test
    public void filterRulesKeepsOnlyWhatHitsOnTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The existing file makes the first type '1' rule hit, and its '.missing' sibling makes
        // the second miss.
        File existing = folder.newFile("present");
        File dir = folder.newFolder("dir");
        // tool_su_bin contains su but neither absent nor none, so only the first type '2' rule
        // keeps a keyword.
        new File(dir, "tool_su_bin").createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Registering the package with the shadow PackageManager lets getPackageInfo find it.
        shadowOf(context.getPackageManager()).installPackage(info);
        // ro.custom.flag is the key for rule RO_CUSTOM_FLAG; its value contains beta but not
        // gamma.
        ShadowSystemProperties.override("ro.custom.flag", "alpha,beta");

        JSONObject json = new JSONObject()
                .put("files", new JSONArray()
                        .put(new JSONObject().put("type", "1").put("path", existing.getPath()))
                        .put(new JSONObject().put("type", "1").put("path", existing.getPath() + ".missing"))
                        .put(new JSONObject().put("type", "2").put("path", dir.getPath()).put("content", new JSONArray("['su','absent']")))
                        .put(new JSONObject().put("type", "2").put("path", dir.getPath()).put("content", new JSONArray("['none']"))))
                .put("appList", new JSONArray("['com.example.installed','com.example.missing']"))
                .put("property", new JSONArray("[{name:'RO_PRODUCT_MODEL',detail:['robo']},"
                        + "{name:'RO_PRODUCT_BRAND',detail:['nomatch']},{name:'RO_CUSTOM_FLAG',detail:['beta','gamma']},"
                        + "{name:'RO_CUSTOM_UNSET',detail:['beta']}]"))
                .put("exec", new JSONArray("[{name:'echo hit',detail:['x']},{name:'true',detail:['y']}]"));

        // A null cache means only the online JSON is parsed before filtering.
        EnvCheckConfig config = CheckUtils.filterRules(context, CheckUtils.parseConfigs(null, json));

        // The existing path and the su keyword rule stay; the missing path and the rule that found
        // none are dropped.
        assertEquals(2, config.fileRules.size());
        assertEquals(existing.getPath(), config.fileRules.get(0).path);
        assertEquals(Collections.singletonList("su"), config.fileRules.get(1).content);
        assertEquals(Collections.singletonList("com.example.installed"), config.appList);
        // RO_PRODUCT_BRAND, though whitelisted, is dropped because nomatch does not occur;
        // RO_CUSTOM_UNSET, never set, is dropped too.
        assertEquals(2, config.propertyRules.size());
        // a whitelisted property reports its raw value, another only the listed values it holds
        assertEquals(Collections.singletonList("robolectric"), config.propertyRules.get(0).detail);
        assertEquals("RO_CUSTOM_FLAG", config.propertyRules.get(1).name);
        assertEquals(Collections.singletonList("beta"), config.propertyRules.get(1).detail);
        assertEquals(1, config.execRules.size());
        // echo hit prints the single line hit and true prints nothing, so only the echo rule
        // remains, and its detail holds the output instead of the listed x.
        assertEquals(Collections.singletonList("hit"), config.execRules.get(0).detail);
    }
}
