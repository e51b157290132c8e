/*
 * Builds model packages in the layout loadModelPackage reads, then checks that packages which fail
 * validation are rejected and no model file is written. Each package can be passed as bytes or as
 * a file path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelPackageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 4字节大端长度、三个{length, md5}的JSON数组、三段模型 */
    private static byte[] modelPackage(String rectMd5, byte[]... blobs) throws Exception {
        JSONArray header = new JSONArray();
        for (byte[] blob : blobs) {
            header.put(new JSONObject().put("length", blob.length).put("md5", CheckUtils.md5Hex(blob)));
        }
        // Overwrites the first entry's md5 with the caller's value, so a wrong digest can be
        // placed on the rect entry.
        header.getJSONObject(0).put("md5", rectMd5);
        byte[] headerBytes = header.toString().getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = headerBytes.length;
        // Each shift and cast keeps one byte, high byte first, e.g. size 300 gives 00 00 01 2C.
        out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
        out.write(headerBytes);
        for (byte[] blob : blobs) {
            out.write(blob);
        }
        return out.toByteArray();
    }

    @Test
    public void rejectsPackagesThatAreNotTheOriginalModels() throws Exception {
        byte[] rect = "rect".getBytes();
        byte[] lmk = "lmk".getBytes();
        byte[] action = "action".getBytes();
        // listedMd5sMatch is self-consistent, with every header digest matching its blob; wrongMd5
        // lists lmk's digest for rect.
        byte[] listedMd5sMatch = modelPackage(CheckUtils.md5Hex(rect), rect, lmk, action);
        byte[] wrongMd5 = modelPackage(CheckUtils.md5Hex(lmk), rect, lmk, action);
        File file = new File(context.getCacheDir(), "models.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(listedMd5sMatch);
        out.close();

        // An empty path with no bytes, a wrong rect digest, the self-consistent package given both
        // as bytes and as a file, and a missing file all return false.
        assertFalse(CheckUtils.loadModelPackage(context, "", null));
        assertFalse(CheckUtils.loadModelPackage(context, null, wrongMd5));
        assertFalse(CheckUtils.loadModelPackage(context, null, listedMd5sMatch));
        assertFalse(CheckUtils.loadModelPackage(context, file.getPath(), null));
        assertFalse(CheckUtils.loadModelPackage(context, context.getCacheDir() + "/missing.bin", null));
        // No case left a model file in the private files directory.
        assertEquals(0, context.fileList().length);
    }
}
