package gardetec;

import java.math.BigInteger;

class ScalarMultiplier
{
	/**
	 * Multiplies the ECPoint <code>p</code> by <code>k</code>, i.e.
	 * <code>p</code> is added <code>k</code> times to itself.
	 * 
	 * @param p The ECPoint to be multiplied.
	 * @param k The factor by which <code>p</code> is multiplied.
	 * @return <code>p</code> multiplied by <code>k</code>.
	 */
	public ECPoint multiply(ECPoint p, BigInteger k)
	{
		// Signed-digit double-and-add: where the bits of 3k and k differ, p or -p is added
		BigInteger e = k.multiply(BigInteger.valueOf(3));

        ECPoint R = p;
        ECPoint R_NEG = p.negate();

        boolean eBit, rBit;
        for (int i = e.bitLength() - 2; i > 0; --i)
        {
            R = R.twice();

            eBit = e.testBit(i);
            rBit = k.testBit(i);

            if (eBit != rBit)
            {
                R = R.add(eBit ? p : R_NEG);
            }
        }
        
        return R;
	}
}
