/*
 * Robolectric tests for the CheckUtils hash and byte helpers, the in-place shuffle and swap, and
 * the glow bitmap.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void hashesAndKeys() {
        // md5Hex gives upper-case hex; generateAesKeyHex gives 32 lower-case hex digits, 16 bytes,
        // new on each call.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CheckUtils.md5Hex("abc".getBytes()));
        String key = CheckUtils.generateAesKeyHex();
        assertTrue(key.matches("[0-9a-f]{32}"));
        assertNotEquals(key, CheckUtils.generateAesKeyHex());
        // Bytes are treated as unsigned and written in lower-case, so (byte) 0x80 becomes 80 and
        // (byte) 0xff becomes ff.
        assertEquals("0a80ff7f", CheckUtils.bytesToHex(new byte[]{0x0a, (byte) 0x80, (byte) 0xff, 0x7f}));
        assertEquals(0x01800302, CheckUtils.bytesToInt(new byte[]{0x01, (byte) 0x80, 0x03, 0x02}));
        // Four bytes are read big-endian, e.g. 01 80 03 02 gives 0x01800302; a 3-byte array gives
        // -1.
        assertEquals(-1, CheckUtils.bytesToInt(new byte[3]));
    }

    @Test
    public void shuffleKeepsTheNumbers() {
        int[] numbers = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        CheckUtils.shuffle(numbers, false);
        Arrays.sort(numbers);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, numbers);

        int[] first = {1, 2, 3};
        // With true, the shuffle of {1, 2, 3} is repeatable and gives {2, 1, 3}.
        CheckUtils.shuffle(first, true);
        assertArrayEquals(new int[]{2, 1, 3}, first);

        int[] pair = {1, 2};
        // Index 2 is out of range for a pair; swap leaves the array unchanged instead of throwing.
        CheckUtils.swap(pair, 0, 2);
        assertArrayEquals(new int[]{1, 2}, pair);
    }

    @Test
    public void glowBitmapFadesFromTheColourToTransparent() {
        // A 60 by 60 bitmap whose centre keeps the colour's RGB with some alpha, and whose corner
        // is fully transparent.
        Bitmap bitmap = CheckUtils.createGlowBitmap(0xFF336699);
        assertEquals(60, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        int centre = bitmap.getPixel(30, 30);
        assertEquals(0x336699, centre & 0xFFFFFF);
        assertTrue(Color.alpha(centre) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }
}
