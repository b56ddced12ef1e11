package gardetec;

import java.math.BigInteger;

public abstract class Curve
{
	/**
	 * Returns a FieldElement that is derived from a BigInteger
	 * 
	 * @param k
	 *        The BigInteger representing the value for the FieldElement
	 */
	public abstract FieldElement fromBigInteger(BigInteger k);

	/**
	 * Returns an ECPoint of this curve with the given affine coordinates
	 */
	public abstract ECPoint createPoint(BigInteger x, BigInteger y, boolean compressed);

	public abstract ECPoint getInfinity();

	FieldElement coefficientA;
	FieldElement coefficientB;
}
