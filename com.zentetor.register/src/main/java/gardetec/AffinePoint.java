package gardetec;

import java.math.BigInteger;

public final class AffinePoint extends ECPoint
{

	public AffinePoint(Curve curve, FieldElement x, FieldElement y)
	{
		this(curve, x, y, false);
	}

	/**
	 * @param x
	 *        The FieldElement representing the x-coordinate on the curve
	 * @param y
	 *        The FieldElement representing the y-coordinate on the curve
	 * @param withCompression
	 *        the compression flag stored with this point
	 */
	public AffinePoint(Curve curve, FieldElement x, FieldElement y, boolean withCompression)
	{
		super(curve, x, y);
		
		if ((x != null && y == null) || (x == null && y != null))
			throw new IllegalArgumentException("Exactly one of the field elements is null");
		
		
		this.compressed = withCompression;		
	}
	
	
	//Public Methods
	
	/**
	 *  Add other to this point
	 */
	@Override
	public final ECPoint add(ECPoint other)
	{
		if (isInfinity())
			return other;

		if (other.isInfinity())
			return this;
		
		FieldElement x3, y3;
		if (x.equals(other.x))
		{
			if (y.equals(other.y))
			{
				// this == other, so do doubling
				return twice();
			}
			
			return curve.getInfinity();
		}
		else
		{
			FieldElement gamma = other.y.subtract(y).divide( other.x.subtract(x) );

	        x3 = gamma.square().subtract(this.x).subtract(other.x);
	        y3 = gamma.multiply(this.x.subtract(x3)).subtract(this.y);
		}
		 
		return new AffinePoint(this.curve, x3, y3); 
	}
	
	/**
	 * Return the twice multiple of this point.
	 **/
	@Override
	public final ECPoint twice()
	{
		if(this.isInfinity())
			return this;

		if (this.y.toBigInteger().signum() == 0)
		{
			return this.curve.getInfinity();
		}
		
		FieldElement two = this.curve.fromBigInteger(BigInteger.valueOf(2));
		FieldElement three = this.curve.fromBigInteger(BigInteger.valueOf(3));
		FieldElement gamma = x.square().multiply(three).add(this.curve.coefficientA).divide(y.multiply(two));

        FieldElement x3 = gamma.square().subtract(this.x.multiply(two));
        FieldElement y3 = gamma.multiply(this.x.subtract(x3)).subtract(this.y);
        			
		return new AffinePoint(this.curve, x3, y3, this.compressed);
	}
		
	/**
	 * Returns a AffinePoint that is the negation of this AffinePoint.
	 *
	 */
	@Override
	public final ECPoint negate()
	{
		return new AffinePoint(this.curve, x, y.negate(), this.compressed);
	}

	

	
}
