/*
 * Curve over integers modulo a given modulus, making FpFieldElement coordinates and AffinePoint
 * points, with one infinity point created per curve and returned by every getInfinity call.
 */
package gardetec;

import java.math.BigInteger;

public final class FpCurve extends Curve
{

	
	/**
	 * Construct a new curve over the prime field of the given modulus with coefficients a and b.
	 */
	public FpCurve(BigInteger mod, BigInteger a, BigInteger b)
	{
		// The modulus is assigned first because fromBigInteger reads it when converting the
		// coefficients.
		this.modulus = mod;
		
		// fromBigInteger rejects only values at or above the modulus, so a negative a or b is
		// stored unreduced; point arithmetic still reduces its results with mod.
		coefficientA = fromBigInteger(a);
		coefficientB = fromBigInteger(b);
		
		//make an infinity element
		infinity = new AffinePoint(this, null, null);
	}

	@Override
	public final FieldElement fromBigInteger(BigInteger k)
	{
		return new FpFieldElement(this.modulus, k);
	}

	@Override
	public final ECPoint createPoint(BigInteger x, BigInteger y, boolean compress)
	{
		return new AffinePoint(this, fromBigInteger(x), fromBigInteger(y), false);
	}

	@Override
	public final ECPoint getInfinity()
	{
		return this.infinity;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (!(obj instanceof FpCurve))
			return false;
		
		FpCurve other = (FpCurve) obj;
		if (this.modulus.equals(other.modulus) && this.coefficientA.equals(other.coefficientA) && this.coefficientB.equals(other.coefficientB))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public final int hashCode()
	{
		return coefficientA.hashCode() ^ coefficientB.hashCode() ^ modulus.hashCode();
	}

	private BigInteger modulus;
	private AffinePoint infinity;
}
