/*
 * Checks GaloisField.byteField, the 256-element field reduced by 0x11d, and GaloisPoly built on
 * it. Polynomial coefficients run from the highest degree down, and leading zeros are stripped.
 */
package galois;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GaloisTest {
    private final GaloisField f = GaloisField.byteField;

    private GaloisPoly poly(int... coefficients) {
        return new GaloisPoly(f, coefficients);
    }

    @Test
    public void multiplyAddSubtractAndPrint() {
        // 2 × 128 is 256, the x^8 term, which reduction by 0x11d leaves as 0x1d = 29. 3 × 7 is
        // (x+1)(x²+x+1) = x³+1 = 9 in carry-less arithmetic.
        assertEquals(29, f.multiply(2, 128));
        assertEquals(9, f.multiply(3, 7));
        assertEquals(f.multiply(7, 3), f.multiply(3, 7));
        // Addition is XOR aligned at the constant term: (1, 2, 3) + (5, 3) gives 1, 2^5 = 7 and
        // 3^3 = 0. The zero constant stays because only leading zeros are dropped.
        assertArrayEquals(new int[]{1, 7, 0}, poly(1, 2, 3).addOrSubtract(poly(5, 3)).coefficients);
        assertTrue(poly(1, 2, 3).addOrSubtract(poly(1, 2, 3)).isZero());
        // Coefficients print as powers of the generator a: 2 is a, 3 is a^25, and 1 prints as 1.
        assertEquals("x^2 + a", poly(1, 0, 2).toString());
        assertEquals("a^25x + 1", poly(3, 1).toString());
        assertEquals("GF(0x11d,256)", f.toString());
    }

    @Test
    public void zeroRules() {
        assertEquals(0, f.multiply(0, 5));
        assertEquals(0, f.multiply(5, 0));
        GaloisPoly stripped = poly(0, 0, 5, 1);
        assertArrayEquals(new int[]{5, 1}, stripped.coefficients);
        assertEquals(1, stripped.getDegree());
        // An all-zero list keeps a single 0, so the polynomial is zero and prints as 0.
        assertArrayEquals(new int[]{0}, poly(0, 0).coefficients);
        assertEquals("0", poly(0, 0).toString());
        // (1, 2) + (1, 3) gives (0, 1), and the leading zero is stripped.
        assertArrayEquals(new int[]{1}, poly(1, 2).addOrSubtract(poly(1, 3)).coefficients);
    }
}
