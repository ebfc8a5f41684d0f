/**
 * Math utility methods — inverse trig, exponential, and logarithm functions.
 *
 * All methods operate on double and are static; instantiation is not
 * required.
 */
public class MathUtil {

    // ── Mathematical constants ──────────────────────────────────────

    public static final double sqrt3 = 1.7320508075688772;

    // Natural logarithm constants.
    public static final double ln10   = 2.302585092994046;   // ln(10)
    public static final double negLn2 = -0.6931471805599453; // -ln(2)

    // ── Trigonometric helpers ───────────────────────────────────────

    /**
     * arccos(x) — inverse cosine.
     * Returns angle in radians whose cosine is x.
     *
     * Computed as: π/2 − asin(x).
     *
     * Domain:  −1 ≤ x ≤ 1  — returns NaN if |x| > 1
     * Range:   [0, π]       — radians
     */
    public static double acos(double x) {
        double y = asin(x);
        if (y == Double.NaN) return y;
        return Math.PI / 2 - y;
    }

    /**
     * asin(x) — inverse sine.
     * Returns angle whose sine is x.
     *
     * Computed as: atan(x / sqrt(1 − x²)).
     *
     * Domain:  −1 ≤ x ≤ 1  — returns NaN if |x| > 1
     * Range:   [−π/2, π/2]  — radians
     */
    public static double asin(double x) {
        if (x < -1 || x > 1) return Double.NaN;
        if (x == -1)         return -Math.PI / 2;
        if (x == 1)          return  Math.PI / 2;
        return atan(x / Math.sqrt(1 - x * x));
    }

    /**
     * atan(x) — inverse tangent.
     * Returns the angle whose tangent is x.
     *
     * Implementation: rational approximation with range reduction in
     * steps of π/6.  Handles all finite inputs including negatives and
     * |x| > 1.
     *
     * Domain:  all finite real numbers
     * Range:   [−π/2, π/2]  — radians
     */
    public static double atan(double x) {
        boolean negative = false;
        if (x < 0) { x = -x; negative = true; }
        boolean inverse = false;
        // Folds x > 1 into (0, 1] using atan(x) = π/2 − atan(1/x), undone below.
        if (x > 1)  { x = 1 / x; inverse = true; }
        int offset = 0;
        // Each pass applies tan(a − π/6) = (√3·t − 1)/(t + √3) until |x| ≤ tan(π/12). For x = 1:
        // one pass gives 0.268, still above 0.2618; a second gives −0.268. So offset = 2 and the
        // result is −π/12 + 2·π/6 = π/4.
        while (x > 0.2617993877991494) {
            x = (sqrt3 * x - 1) * (1 / (x + sqrt3));
            offset++;
        }
        double x2 = x * x;
        // Odd rational fit, used only on the reduced range |x| ≤ 0.2618.
        x = (0.55913709 / (x2 + 1.4087812) + 0.60310579 - 0.05160454 * x2) * x;
        while (offset > 0) {
            // Adds back π/6 for every reduction step taken above.
            x = x + 0.5235987755982988;
            offset--;
        }
        if (inverse)  x = Math.PI / 2 - x;
        if (negative) x = -x;
        return x;
    }

    /**
     * atan2(y, x) — two-argument inverse tangent.
     * Returns the angle, in radians, between the positive x-axis and the
     * point (x, y).
     *
     * Divides y by x and delegates to atan() for the slope, adjusting
     * for the correct quadrant based on the signs of x and y.
     *
     * Domain:   all finite real (x, y) — returns 0 when both are zero
     * Range:    [−π, π]  — radians
     */
    public static double atan2(double y, double x) {
        if (y == 0 && x == 0) return 0;
        if (x > 0) return atan(y / x);
        if (x < 0) {
            // For x < 0 the angle lies in the left half-plane. A negative y maps into (−π, −π/2)
            // and a non-negative y into [π/2, π].
            if (y < 0) return -(Math.PI - atan(y / x));
            else       return  Math.PI - atan(-y / x);
        }
        // x == 0
        if (y < 0) return -Math.PI / 2;
        else       return  Math.PI / 2;
    }

    // ── Exponential & logarithmic helpers ───────────────────────────

    /**
     * e^x — exponential function.
     * Returns Euler's number raised to the given power.
     *
     * Sums the first 49 terms of the Taylor series of e^|x| and takes the
     * reciprocal for negative x. Above 1, e^|x| is taken as the square of
     * e^(|x|/2), so the series only ever sees |x| <= 1, where 49 terms suffice.
     *
     * Domain:   all finite real numbers
     * Range:    strictly positive
     */
    public static double exp(double x) {
        if (x == 0) return 1;

        boolean negative = false;
        if (x < 0) {
            x = -x;
            negative = true;
        }
        if (x > 1) {
            double half = exp(x / 2);
            return negative ? 1.0 / (half * half) : half * half;
        }

        //   e^x = 1 + x/1! + x²/2! + x³/3! + ...
        double sum  = 1.0;
        double term = x;
        // Adds x^1/1! through x^48/48! to the leading 1. Each term is built from the previous one
        // before the next pass, so no factorial is stored.
        for (long i = 2; i < 50; i++) {
            sum += term;
            term = term * x / i;
        }

        // Uses e^−x = 1/e^x, so the series only ever sees x ≥ 0.
        return negative ? 1.0 / sum : sum;
    }

    /**
     * Helper: series for ln(x) where x ∈ (0, 1].
     * Uses the identity: ln(x) = 2·atanh((x−1)/(x+1))
     *   = 2·[(x−1)/(x+1) + (x−1)³/(3(x+1)³) + ...]
     */
    private static double lnSeries(double x) {
        if (!(x > 0)) return Double.NaN;

        // Double x until it exceeds 1, then halve it once, leaving it in
        // (0.5, 1] and counting the net number of doublings.
        int scale = 0;
        // Example x = 0.3: doubling gives 0.6 then 1.2 (scale 2), and halving back gives 0.6
        // (scale 1). So ln 0.3 = ln 0.6 − ln 2.
        while (x > 0 && x <= 1) {
            x *= 2.0;
            scale++;
        }
        x /= 2.0;
        scale--;

        //   ln(x) = 2·[(x−1)/(x+1) + (x−1)³/(3(x+1)³) + ...]
        double y  = (x - 1.0) / (x + 1.0);
        // Holds y², so that multiplying the term by it steps through the odd powers y, y³, y⁵ and
        // so on.
        double ySquared = y * y;
        double sum = 0;
        double term = y;
        for (long i = 1; i < 50; i += 2) {
            sum += term / i;
            term *= ySquared;
        }
        x = 2.0 * sum;

        // Add back the scale factor: each doubling adds -ln(2).
        for (int i = 0; i < scale; i++) {
            // Each net doubling multiplied x by 2, so ln 2 is taken off once per count.
            x += negLn2;
        }

        return x;
    }

    /**
     * ln(x) — natural logarithm.
     * Returns the logarithm of x with base e (Euler's number).
     *
     * Implementation: range reduction into (0.5, 1], then the series in
     * lnSeries().
     *
     * Domain:   x > 0  — returns NaN if x ≤ 0
     * Range:    all finite real numbers
     */
    public static double ln(double x) {
        if (!(x > 0)) return Double.NaN;
        if (x == 1)   return 0;

        // For x > 1, use ln(x) = −ln(1/x).
        if (x > 1) {
            // Keeps the argument passed to lnSeries in (0, 1).
            return -lnSeries(1.0 / x);
        }
        return lnSeries(x);
    }

    /**
     * log₁₀(x) — base-10 logarithm.
     * Returns the logarithm of x with base 10.
     */
    public static double log10(double x) {
        // Change of base: log10 x = ln x / ln 10. A non-positive x gives NaN through ln.
        return ln(x) / ln10;
    }

    /**
     * pow(x, p) — power function with general double base and exponent.
     * Returns x raised to the power p.
     *
     * Code paths:
     *   1. p is 0 or 1, or x is 0 or 1     → trivial result
     *   2. Exponent is an integer           → loop-based repeated multiply
     *                                         (reciprocal for negative p)
     *   3. x > 0, p is non-integer          → exp(p · ln(x))
     *   4. All other combos (x < 0)         → returns NaN
     */
    public static double pow(double x, double p) {
        // p==0 → return 1 (also if x≤0 by this convention)
        if (p == 0) return 1;

        // p==1 → return x (identity)
        if (p == 1) return x;

        // x==0 → return 0
        if (x == 0) return 0;

        // x==1 → return 1
        if (x == 1) return 1;

        // Check if the exponent is an integer by comparing against its
        // floored form.
        long pInt = (long) Math.floor(p);
        // True only for whole-valued p. The cast to long saturates for very large |p|.
        boolean pIsInt = (p == pInt);

        if (pIsInt) {
            // Integer and tight loop for repeated multiplication.
            boolean negP = p < 0;
            double result = x;
            // Starts from x and multiplies |p| − 1 more times. For example, p = 3 gives x·x·x, and
            // p = −2 gives 1/(x·x).
            for (long i = 1; i < (negP ? -pInt : pInt); i += 1) {
                result *= x;
            }
            return negP ? 1.0 / result : result;
        }

        // Non-integer exponent: use exp(p · ln(x)).  x must be strictly
        // positive for ln() to return a real number.
        if (x > 0) {
            // Only reached for a non-integer p and a positive x. A negative base returns NaN
            // below.
            return exp(p * ln(x));
        }

        return Double.NaN;
    }
}
