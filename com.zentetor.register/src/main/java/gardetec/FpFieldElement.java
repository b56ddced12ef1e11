/*
 * Element of the integers modulo a given modulus, held in private fields with no setters; every
 * arithmetic operation returns a new element whose value is reduced with BigInteger.mod into zero
 * to modulus minus one.
 */
package gardetec;

import java.math.BigInteger;

public final class FpFieldElement extends FieldElement
{

	public FpFieldElement(BigInteger mod, BigInteger value)
	{
		this.value = value;
		
		// Only the upper bound is checked; a negative value is kept as given, so equals treats -1
		// and modulus-1 as different elements.
		if (value.compareTo(mod) >= 0)
			throw new IllegalArgumentException("x value too large in field element");
			
		this.modulus = mod;
	}

	@Override
	public final BigInteger toBigInteger()
	{
		return value;
	}

	@Override
	public final FieldElement add(FieldElement b)
	{
		// The operand's modulus is not compared; b's value is combined under this element's
		// modulus.
		return new FpFieldElement(this.modulus, value.add(b.toBigInteger()).mod(this.modulus));
	}

	@Override
	public final FieldElement subtract(FieldElement b)
	{
		return new FpFieldElement(this.modulus, value.subtract(b.toBigInteger()).mod(this.modulus));
	}

	@Override
	public final FieldElement multiply(FieldElement b)
	{
		return new FpFieldElement(this.modulus, value.multiply(b.toBigInteger()).mod(this.modulus));
	}

	@Override
	public final FieldElement divide(FieldElement b)
	{
		// modInverse throws ArithmeticException when b is zero or shares a factor with the
		// modulus, so dividing by the zero element fails.
		return new FpFieldElement(this.modulus, value.multiply(b.toBigInteger().modInverse(this.modulus)).mod(this.modulus));
	}
	
	@Override
	public final FieldElement negate()
	{
		return new FpFieldElement(this.modulus, value.negate().mod(this.modulus));
	}
	
	@Override
	public final FieldElement square()
	{
		return new FpFieldElement(this.modulus, value.multiply(value).mod(this.modulus));
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (!(obj instanceof FpFieldElement))
			return false;
		
		FpFieldElement other = (FpFieldElement) obj;
		if (this.modulus.equals(other.modulus) && this.value.equals(other.value))
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public final int hashCode()
	{
		return this.modulus.hashCode() ^ this.value.hashCode();
	}
	
	private BigInteger value;
	private BigInteger modulus;
}
