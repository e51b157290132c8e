/*
 * Plain holder for check rules: file rules with a type, path and keyword list, app package names,
 * and property and exec rules that each carry a name and a detail list. Every list starts as null,
 * so code reading a section that was never set must check for null.
 */
package unnamed;

import java.util.List;

public class EnvCheckConfig {

    public List<FileRule> fileRules = null;
    public List<String> appList = null;
    public List<PropertyRule> propertyRules = null;
    public List<ExecRule> execRules = null;

    public static class FileRule {
        public String type;
        public String path;
        public List<String> content;
    }

    public static class PropertyRule {
        public String name;
        public List<String> detail;
    }

    public static class ExecRule {
        public String name;
        public List<String> detail;
    }
}
