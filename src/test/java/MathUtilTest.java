/*
 * Compares MathUtil's inverse trigonometric, exponential, logarithm and power functions with
 * java.lang.Math over sampled inputs. It also checks that inputs outside a function's domain give
 * NaN.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest {

    private static final double EPS = 1e-6;

    @Test
    public void inverseTrigonometryMatchesJavaLangMath() {
        for (double x = -3; x <= 3; x += 0.25) {
            assertEquals("atan " + x, Math.atan(x), MathUtil.atan(x), EPS);
        }
        // The pairs cover all four quadrants with y first and x second, so atan2's signs and
        // quadrant choice are checked.
        double[][] quadrants = {{1, 2}, {1, -2}, {-1, -2}, {-1, 2}, {3, 0.5}, {-0.5, -3}};
        for (double[] q : quadrants) {
            assertEquals("atan2 " + q[0] + "," + q[1], Math.atan2(q[0], q[1]), MathUtil.atan2(q[0], q[1]), EPS);
        }
        for (double x = -1; x <= 1; x += 0.125) {
            assertEquals("asin " + x, Math.asin(x), MathUtil.asin(x), EPS);
            assertEquals("acos " + x, Math.acos(x), MathUtil.acos(x), EPS);
        }
        // asin and acos are defined only on [-1, 1], and 1.5 and -1.5 lie outside it.
        assertTrue(Double.isNaN(MathUtil.asin(1.5)));
        assertTrue(Double.isNaN(MathUtil.acos(-1.5)));
    }

    @Test
    public void exponentialsAndLogarithmsMatchJavaLangMath() {
        for (double x = -40; x <= 40; x += 0.5) {
            // The tolerance scales with exp(x), so it is relative. At x = 40, exp is about
            // 2.35e17, and an absolute 1e-6 could not be met.
            assertEquals("exp " + x, Math.exp(x), MathUtil.exp(x), EPS * Math.exp(x));
        }
        for (double x : new double[] {0.01, 0.5, 1, 2, 10, 12345}) {
            assertEquals("ln " + x, Math.log(x), MathUtil.ln(x), EPS);
            assertEquals("log10 " + x, Math.log10(x), MathUtil.log10(x), EPS);
        }
        assertEquals(1024, MathUtil.pow(2, 10), EPS);
        assertEquals(0.125, MathUtil.pow(2, -3), EPS);
        assertEquals(Math.pow(9, 0.5), MathUtil.pow(9, 0.5), EPS);
        assertEquals(Math.pow(2.5, 1.7), MathUtil.pow(2.5, 1.7), EPS);
        assertEquals(Math.pow(10, 13.5), MathUtil.pow(10, 13.5), EPS * Math.pow(10, 13.5));
        assertTrue(Double.isNaN(MathUtil.pow(-2, 0.5)));
    }
}
