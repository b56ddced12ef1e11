/*
 * Validates a registration code against this machine's identifier. A static initializer builds a
 * curve over a prime field and two fixed points, then loads a native library that supplies the raw
 * machine id. validateRegCode decodes the code from base-32 and splits it into a 4-byte check and
 * a 12-byte value. It computes value·basePoint + check·secondPoint, hashes the machine id followed
 * by that point's hex coordinates with SHA-1, and accepts the code when the first four hash bytes
 * equal the check. The last code passed in is kept for getRegCode.
 */
package com.zentetor.register;

import gardetec.Curve;
import gardetec.ECPoint;
import gardetec.FpCurve;

import com.zentetor.utils.ResourceUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public final class Register {

	private static final BigInteger prime;
	private static final BigInteger curveA;
	private static final BigInteger curveB;
	private static final BigInteger baseX;
	private static final BigInteger baseY;
	private static final Curve curve;
	private static final ECPoint basePoint; //Generator
	private static final BigInteger secondX;
	private static final BigInteger secondY;
	private static final ECPoint secondPoint;
	private static String regCode;

	static
	{
		prime = new BigInteger("F0DD1A76FB215403BC4BB213", 16);
		curveA = new BigInteger("-6B7DBE0182D3C4AD38566A6", 16);
		curveB = new BigInteger("-3C18F22770F49A5015681F15", 16);
		baseX = new BigInteger("C0285E51134F308218ACA74B", 16);
		baseY = new BigInteger("BEE2718A4D66FA01F61435AB", 16);
		//1-time init
	
		curve = new FpCurve(prime, curveA, curveB);
		
		
		//Create Generator
		basePoint = curve.createPoint(baseX, baseY, false);
		
		//Second generator
		secondX = new BigInteger("A6F9E4C3002CAAF6A2886ADD", 16);
		secondY = new BigInteger("12A77AA21568F92B2F3A6A98", 16);
		secondPoint = curve.createPoint(secondX, secondY, false);

	    // The native library is loaded only after all curve fields are set; if loading throws,
	    // class initialization fails and no method of this class can be used.
	    String dllPath = ResourceUtils.getBaseDir() + File.separator + "dlls" + File.separator + "Register.dll";
	    System.load(dllPath);
	}
	
	public static native String _getPcId();
	
	public static String getPcId()
	{
		String pcIdHex = _getPcId();
		// Needs at least 15 characters from the native id, else it throws
		// StringIndexOutOfBoundsException; "ABCDEFGHIJKLMNOP" becomes "ABCDE-FGHIJ-KLMNO",
		// dropping all past the fifteenth.
		String base32PcId = pcIdHex.substring(0,5) + "-" + pcIdHex.substring(5,10) + "-" + pcIdHex.substring(10,15);
		return base32PcId;
	}
	
	public static boolean validateRegCode(String regCode)
	{
		Register.regCode = regCode;
		try
		{
			// Dashes are removed and the first remaining character is skipped; the decoded array
			// must reach index 19 or the copies below throw and the catch returns false.
			String base32RegCode = regCode.replaceAll("-","").substring(1);
			byte [] regCodeBytes = Utils.decodeBase32(base32RegCode);
			
			byte[] checkBytes = new byte[4];
			byte[] valueBytes = new byte[12];
			
			for (int i = 0; i < 4; i++)
				checkBytes[i] = regCodeBytes[i + 4];
				
			for (int i = 0; i < 12; i++)
				valueBytes[i] = regCodeBytes[i + 8];
			
			BigInteger productValue = new BigInteger(1, valueBytes);
			BigInteger productCheck = new BigInteger(1, checkBytes);
			
			ECPoint compare = basePoint.multiply(productValue).add(secondPoint.multiply(productCheck));
		
			// toString(16) drops leading zeros, so the hashed text uses unpadded hex coordinates.
			String code = _getPcId() +compare.getX().toBigInteger().toString(16) + compare.getY().toBigInteger().toString(16);
			
			byte[] hashedBytes = digest(code);
			
			byte[] hashedCompareBytes = new byte[4];
			for (int i = 0; i < 4; i++)
				hashedCompareBytes[i] = hashedBytes[i];
	
			if (Arrays.equals(hashedCompareBytes, checkBytes))
				return true;
				
			return false;
		}
		catch (Exception e)
		{
			return false;
		}		
		
	}
	
	public static String getRegCode()
	{
		return Register.regCode;
	}
	
	public static byte[] digest(String string)
	{
		MessageDigest digest = null;
		byte[] value = null;	
		try
		{
			digest = MessageDigest.getInstance("SHA-1");
		}
		catch (Exception e)
		{
		}
		
		if (digest != null)
		{
			value = digest.digest(Utils.toByteArray(string));
			return value;
		}
		
		return null;
	}
	

	
	
}
