/*
 * Builds exponent and log tables for a binary field of the given size from its primitive
 * polynomial, so that multiply becomes adding logs modulo size − 1. The static block builds
 * several fields when the class loads and keeps the one with primitive 285 and size 256 as
 * byteField.
 */
package galois;

public final class GaloisField {
    public static final GaloisField byteField;

    public final int[] expTable;
    public final int[] logTable;
    public final int generatorBase;

    public final GaloisPoly zero;
    public final int primitive;
    public final int size;

    static {
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        byteField = new GaloisField(285, 256, 0);
        new GaloisField(301, 256, 1);
    }

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x *= 2;
            if (x >= size) {
                // Doubling multiplies by α, and on overflow the XOR with primitive reduces the
                // value. With 285 and 256, 128 doubles to 256, then (256 ^ 285) & 255 = 29, so
                // expTable[8] is 29.
                x = (x ^ primitive) & (size - 1);
            }
        }
        // Stops at size − 2 because, for a primitive polynomial, α^(size−1) is 1 again and would
        // overwrite logTable[1]; logTable[0] stays 0 because zero has no log.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zero = new GaloisPoly(this, new int[]{0});
    }

    public final int multiply(int a, int b) {
        // Zero has no logarithm, so it is handled first. In byteField, multiply(2, 128) adds the
        // logs 1 + 7 = 8 and returns expTable[8] = 29.
        if (a == 0 || b == 0) {
            return 0;
        }
        return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
