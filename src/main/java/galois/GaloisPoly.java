/*
 * Represents a polynomial over a GaloisField, with coefficients stored highest degree first and
 * normalised so the leading one is non-zero; the zero polynomial is {0}. addOrSubtract XORs
 * aligned coefficients, which is both sum and difference in these characteristic-two fields.
 * toString prints each coefficient as a power of α using the field's log table.
 */
package galois;

public final class GaloisPoly {
    public final GaloisField field;
    public final int[] coefficients;

    public GaloisPoly(GaloisField galoisField, int[] coefficients) {
        // An empty array is rejected because isZero and getDegree read the array's first slot and
        // its length.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = galoisField;
        int length = coefficients.length;
        // Example: {0, 0, 3, 5} becomes {3, 5} of degree 1, and all zeros becomes {0}. An array
        // that needs no trimming is kept as passed, not copied.
        if (length > 1 && coefficients[0] == 0) {
            // Strip leading zero coefficients
            int firstNonZero = 1;
            while (firstNonZero < length) {
                if (coefficients[firstNonZero] != 0) {
                    break;
                } else {
                    firstNonZero++;
                }
            }
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
                return;
            }
            int[] trimmed = new int[(length - firstNonZero)];
            this.coefficients = trimmed;
            System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
            return;
        }
        this.coefficients = coefficients;
    }

    public final GaloisPoly addOrSubtract(GaloisPoly other) {
        GaloisField otherField = other.field;
        GaloisField thisField = this.field;
        // GaloisField does not override equals, so this compares identity: two fields built from
        // the same numbers still count as different.
        if (thisField.equals(otherField)) {
            // Returns the other operand itself rather than a copy.
            if (isZero()) {
                return other;
            }
            if (other.isZero()) {
                return this;
            }
            int[] largerCoefficients = this.coefficients;
            int length = largerCoefficients.length;
            int[] smallerCoefficients = other.coefficients;
            int length2 = smallerCoefficients.length;
            if (length <= length2) {
                int[] temp = largerCoefficients;
                largerCoefficients = smallerCoefficients;
                smallerCoefficients = temp;
            }
            int[] sumDiff = new int[largerCoefficients.length];
            int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
            // The longer polynomial's extra high terms are copied unchanged and the rest are XORed
            // in line. For {1, 2, 3} plus {4, 5}, lengthDiff is 1 and the sum is {1, 2^4, 3^5} =
            // {1, 6, 6}.
            System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
            for (int i = lengthDiff; i < largerCoefficients.length; i++) {
                sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
            }
            // The constructor strips leading terms that cancel, so {3, 1} plus {3, 2} gives {0, 3}
            // and then {3}.
            return new GaloisPoly(thisField, sumDiff);
        }
        throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }

    public final int getDegree() {
        return this.coefficients.length - 1;
    }

    public final boolean isZero() {
        // Relies on the constructor's normalisation: only the zero polynomial has 0 at index 0.
        return this.coefficients[0] == 0;
    }

    @Override
    public final String toString() {
        if (isZero()) {
            return "0";
        }
        StringBuilder result = new StringBuilder(getDegree() * 8);
        for (int degree = getDegree(); degree >= 0; degree--) {
            // Index length − 1 − degree turns a degree into an array slot, since the array is
            // stored highest degree first.
            int coefficient = this.coefficients[(this.coefficients.length - 1) - degree];
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(degree == getDegree() ? "-" : " - ");
                    coefficient = -coefficient;
                } else if (result.length() > 0) {
                    result.append(" + ");
                }
                if (degree == 0 || coefficient != 1) {
                    GaloisField galoisField = this.field;
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    // Example in byteField: {1, 0, 29} prints as "x^2 + a^8", since the leading 1
                    // is left out before x^2 and log 29 is 8.
                    int alphaPower = galoisField.logTable[coefficient];
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower != 1) {
                        result.append("a^");
                        result.append(alphaPower);
                    } else {
                        result.append('a');
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
