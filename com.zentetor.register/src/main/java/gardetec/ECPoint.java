/*
 * Abstract elliptic-curve point holding its curve and two field-element coordinates, where both
 * being null marks the point at infinity. Subclasses supply add, twice and negate. multiply
 * handles an infinity point and a zero scalar itself, and otherwise lazily creates one
 * ScalarMultiplier per point, which builds the result from those subclass operations.
 */
package gardetec;

import java.math.BigInteger;

public abstract class ECPoint
{
	protected ECPoint(Curve curve, FieldElement x, FieldElement y)
	{
		this.curve = curve;
		this.x = x;
		this.y = y;
	}
	
	public final FieldElement getX()
	{
		return x;
	}
	
	public final FieldElement getY()
	{
		return y;
	}
	
	public final boolean isInfinity()
	{
		if (x == null && y == null)
			return true;
		
		return false;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (!(obj instanceof ECPoint))
			return false;
		
		ECPoint other = (ECPoint) obj;
		ECPoint p1 = this, p2 = other;
		// Infinity compares equal only to another infinity point.
		if(p1.isInfinity())
			return p2.isInfinity();
			
		return p1.x.equals(p2.x) && p1.y.equals(p2.y);
	}
	
	@Override
	public int hashCode()
	{
		if (isInfinity())
			return 0;
		
		return this.x.hashCode() ^ this.y.hashCode();
	}
	
	public abstract ECPoint add(ECPoint b);	
	public abstract ECPoint twice();
	public abstract ECPoint negate();

	/**
	 * Synchronized so concurrent first calls on the same point create just one multiplier.
	 */
	private synchronized void initMultiplier()
	{
		if (this.multiplier == null)
		{
			this.multiplier = new ScalarMultiplier();
		}
	}

	public final ECPoint multiply(BigInteger k)
	{
		if (isInfinity())
			return this;
		
		if(k.signum() == 0)
			return this.curve.getInfinity();
			
		initMultiplier();	
		
		return this.multiplier.multiply(this, k); 
	}
	
	private ScalarMultiplier multiplier = null;
	
	//The curve this point lies on
	Curve curve;
	//x-coordinate on the curve
	FieldElement x;
	//y-coordinate on the curve
	FieldElement y;
	
	protected boolean compressed;
	
	
	private CurveCacheKey precomputed = null;
	
	static
	{
		new ECPointInitializer();
	}
	
}
