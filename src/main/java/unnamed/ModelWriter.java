/*
 * Saves a model's bytes to a private app file named after its ModelType, e.g. RECT goes to the
 * file RECT, replacing any earlier content.
 */
package unnamed;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class ModelWriter {

    /**
     * 将校验过的模型写入应用私有目录，每种模型一个文件
     */
    public static void write(Context context, byte[] model, ModelType type) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(type.name(), Context.MODE_PRIVATE);
            out.write(model);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null if openFileOutput failed; closing in finally releases the stream even
            // when write throws. Errors are only printed, so callers get no failure signal.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
