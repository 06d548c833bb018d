package sound;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class CommonUtils {

    public abstract String getLabel();
    public abstract String[] getLabels();

    /**
     * Method to decode a String with a simple encryption
     *
     * @param src String encrypted
     * @param mask String mask
     * @return String The uncrypted string (clear)
     */
    public static String decodeXor(String src, String mask) {

        byte[] encryptedKey = Base64.decode(src, Base64.DEFAULT);
        int encryptedKeyLength = encryptedKey.length;
        byte[] passwordArray = mask.getBytes();
        // The modulus is one less than the mask length, so the mask's last byte is never used; a
        // one-byte mask makes this zero and the loop throws ArithmeticException.
        int passwordLength = passwordArray.length - 1;
        byte[] decodedKey = new byte[encryptedKeyLength];

        for(int i = 0; i < encryptedKeyLength; ++i) {
            decodedKey[i] = (byte)(encryptedKey[i] ^ passwordArray[i % passwordLength]);
        }

        // Bytes are turned back into text with the platform default charset.
        return new String(decodedKey);
    }

    /**
     * Method to retrive a string in resources
     *
     * @param ctx Context of the application
     * @param stringName The name of string to retreive
     * @param killOnError If the string is not found, log an error before rethrowing the NotFoundException
     * @return String The value of the string resource
     */
    public static String getStringByName(Context ctx, String stringName, boolean killOnError) throws Resources.NotFoundException {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // NotFoundException, which is always rethrown; killOnError only adds a log line.
        Resources res = ctx.getResources();
        int _id = res.getIdentifier(stringName, "string", ctx.getPackageName());
        try {
            return res.getString(_id);
        } catch (Resources.NotFoundException e) {
            if (killOnError) {
                Log.e("CommonsAbstract", "NotFoundException (String):" + stringName);
            }
            throw e;
        }

    }

    /**
     * Method to calculate MD5 on a string
     * @param str string to hash
     * @return String lower-case hex MD5 digest, or an empty string if MD5 is unavailable
     */
    public static String md5Hex(String str) {

        try {
            MessageDigest e = MessageDigest.getInstance("MD5");
            // Hashes the bytes of the default charset, so non-ASCII input can hash differently
            // across platforms.
            e.update(str.getBytes());
            byte[] messageDigest = e.digest();
            StringBuilder hexString = new StringBuilder();

            for(int i = 0; i < messageDigest.length; ++i) {
                String h;
                // Pads each byte to two hex digits, e.g. 0x0A becomes "0a", so the result is
                // always 32 characters.
                for(h = Integer.toHexString(255 & messageDigest[i]); h.length() < 2; h = "0" + h) {
                    ;
                }

                hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            Log.e("CommonsAbstract", "NoSuchAlgorithmException : " + ex, ex);
            return "";
        }
    }

    /**
     * Method to concatenate multiples strings from a tab
     *
     * @param strings Array of string to perform
     * @return String concatenated
     */
    public static String concat(String[] strings) {
        StringBuilder str = new StringBuilder();

        // A null element is appended as the text "null".
        for(String string : strings) {
            str.append(string);
        }

        return str.toString();
    }

}
