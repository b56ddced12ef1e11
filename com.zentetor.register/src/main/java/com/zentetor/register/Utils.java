package com.zentetor.register;

public final class Utils {
	
	private static String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		
	public static byte[] decodeBase32(String data)
	{
		data = data.toUpperCase();
		int len = data.length();
		int length = len*5; //Each char contains 5 bits of the original string
		byte[] bytes = new byte[length/8]; //the length of the destination string
		int j = 0, digit = 0;
		
		for(int i = 0; i < bytes.length; i++)  //for each byte
		{
			for(int k = 0; k < 8; k++) //for each bit in that byte
			{
				if(((i << 3) + k) == (len*5)) //5 bits per character, 8 bits per byte
					break;
				else
				{
					if((((i << 3) + k) % 5) == 0) //number of bits in a character encoding
					{
						char next = data.charAt(j++);
						digit = alphabet.indexOf(next);
						
						if(j == data.length() && data.length()%8!=0)
							digit<<=(len*5)%8;
					}
				}
				bytes[i] <<= 1;
				bytes[i] |= ((digit & 0x10) == 0) ? 0 : 1;
				digit <<= 1;
			}
		}
		return bytes;
	}

	public static byte[] toByteArray(String s)
	{
		byte[] bytes = new byte[s.length()];
		char[] chars = s.toCharArray();
	
		for (int i = 0; i != chars.length; i++)
		{
			bytes[i] = (byte) chars[i];
		}
	
		return bytes;
	}

}
