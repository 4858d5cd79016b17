package com.jalbeza.app.pixel_art.helpers;

import android.util.Base64;

public class Pass {

    public static String encrypt(String data) {
        String data2 = Password.encryptDecrypt(data);
        return Base64.encodeToString(data2.getBytes(), Base64.DEFAULT);
    }

    public static String decrypt(String secret) {
        String data = new String(Base64.decode(secret, Base64.DEFAULT));
        return Password.encryptDecrypt(data);
    }

    //Password protector
    public static class Password {
        public static String encryptDecrypt(String inpString) {
            char[] xorKey = {'K', 'E', 'Y', 'K', 'E', 'Y'};

            StringBuilder outString = new StringBuilder();
            int len = inpString.length();

            //Perform the XOR operation here
            for (int i = 0; i < len; i++) {
                //Fetch xor uniCode equivalent of String
                int uniCode = inpString.charAt(i) ^ xorKey[i % xorKey.length];
                //Convert xor uniCode to character
                char character = (char) uniCode;
                //Add the character to final output String
                outString.append(character);
            }

            return outString.toString();
        }
    }

}
