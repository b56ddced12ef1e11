package gardetec;

import java.math.BigInteger;

/**
 * Equations with ECPoints make use of FieldElements.  This allows
 * the validity of the equation to take place in a field other just the
 * real numbers.
 */
public abstract class FieldElement
{
	/**
	 * Returns a BigInteger whose value is equivalent to this element.
	 */
	public abstract BigInteger toBigInteger();

	/**
	 * Returns a new FieldElement whose value is this + b mod the characteristic
	 * of the field of this element.
	 * 
	 * @param b
	 *        The FieldElement to add to this element
	 */
	public abstract FieldElement add(FieldElement b);

	/**
	 * Returns a new FieldElement whose value is this - b mod the characteristic
	 * of the field of this element.
	 * 
	 * @param b
	 *        The FieldElement to subtract from this element
	 */
	public abstract FieldElement subtract(FieldElement b);

	/**
	 * Returns a new FieldElement whose value is this * b mod the characteristic
	 * of the field of this element.
	 * 
	 * @param b
	 *        The FieldElement to multiply into this element
	 */
	public abstract FieldElement multiply(FieldElement b);

	/**
	 * Returns a new FieldElement whose value is this * b<sup>-1</sup> such that b<sup>-1</sup> * b = 1.
	 * 
	 * @param b
	 *        The FieldElement by which to divide into this FieldElement
	 */
	public abstract FieldElement divide(FieldElement b);

	/**
	 * Returns a new FieldElement whose value is -this in the field of this element.
	 */
	public abstract FieldElement negate();

	public abstract FieldElement square();
	
	/**
	 * Prints the value of this FieldElement in binary form.
	 */
	@Override
	public String toString()
	{
		return toBigInteger().toString(2);
	}
}
