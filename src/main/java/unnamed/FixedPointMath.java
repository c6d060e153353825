/*
 * Fixed-point arithmetic with 12 fractional bits, so 4096 stands for 1.0. The static initializer
 * sets shift and scale, stores right-shifted copies of constant tables and counts the scale's
 * decimal digits; multiply and divide both rescale their results by shift.
 */
package unnamed;

public abstract class FixedPointMath
{
    private static int shift = 0;
    private static int digitCount;
    private static int digitScale;
    public static int scale;
    private static int seed;
    private static final int tableA[] = {16342350, 356589659};
    private static int tableAShifted[] = new int[tableA.length];
    private static final int tableB[] = {-20110432, 79737141, 227756102, 1686557206};
    private static int tableBShifted[] = new int[tableB.length];
    private static final int tableC[] = {1431655765, 858993459, 613566760, 477218077, 390489238, 328862160, 317788895};
    private static int tableCShifted[] = new int[tableC.length];
    private static final int tableD[] = {357913941, -5965232, 142029, -3550, 88};
    private static int tableDShifted[] = new int[tableD.length];


    static 
    {
        shift = 12;
        scale = 4096;
        seed = 12867;
        for(int i = 0; i < tableA.length; i++)
            tableAShifted[i] = tableA[i] >> (31 - shift);

        for(int i = 0; i < tableB.length; i++)
            tableBShifted[i] = tableB[i] >> 18;

        for(int i = 0; i < tableC.length; i++)
            tableCShifted[i] = tableC[i] >> 19;

        for(int i = 0; i < tableD.length; i++)
            tableDShifted[i] = tableD[i] >> 19;

        digitDigitsInit();
    }

    /**
     * Counts the decimal digits of scale: 4096 → 409 → 40 → 4 → 0 gives digitCount 4 and
     * digitScale 10000.
     */
    private static void digitDigitsInit()
    {
        digitScale = 1;
        digitCount = 0;
        for(int n = scale; n != 0; digitCount++)
        {
            n /= 10;
            digitScale *= 10;
        }

    }

    /**
     * The product is formed in a long so the intermediate cannot overflow, then shifted back: 8192
     * (2.0) × 6144 (1.5) = 50331648 >> 12 = 12288 (3.0).
     */
    public static int multiply(int a, int b)
    {
        long result = (long)a * b;
        result >>= shift;
        return (int)result;
    }

    public static int divide(int num, int denom)
    {
        boolean negative = false;
        boolean denomNeg = false;
        if(num == 0)
            return 0;
        // Division by zero saturates to the largest value with the numerator's sign instead of
        // throwing.
        if(denom == 0)
        {
            if(num < 0)
                return 0x80000001;
            else
                return 0x7fffffff;
        }
        if(num < 0)
        {
            negative = true;
            num = -num;
        }
        if(denom < 0)
        {
            denomNeg = true;
            denom = -denom;
        }
        // Normalises to keep precision: the numerator is shifted until bit 30 is set, the
        // denominator's trailing zeros are dropped, and i restores the scale. For 8192/4096:
        // numBits 17, denomBits 12, i = -17, 2^30 / 1 >> 17 = 8192.
        int numBits = 0;
        int denomBits = 0;
        for(; (num & 1 << (30 - numBits)) == 0; numBits++);
        for(; (denom & 1 << denomBits) == 0; denomBits++);
        int i = shift - (numBits + denomBits);
        int b = (num << numBits) / (denom >> denomBits);
        b = i <= 0 ? b >> -i : b << i;
        if(negative ^ denomNeg)
            b = -b;
        return b;
    }
}
