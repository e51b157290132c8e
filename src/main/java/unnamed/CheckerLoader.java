/*
 * Lazily creates one shared instance through a synchronized accessor; its mutable checkerClass
 * field defaults to EnvChecker.
 */
package unnamed;

public class CheckerLoader {

    private static CheckerLoader instance;

    public Class checkerClass = EnvChecker.class;

    public static synchronized CheckerLoader getInstance() {
        if (instance == null) {
            instance = new CheckerLoader();
        }
        return instance;
    }
}
