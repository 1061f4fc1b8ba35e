/*
 * Builds a key string from three parts, two literals here and one from ThirdPartSecureHelper, and
 * stores its bytes. The constructor then swaps the case of each ASCII letter in place.
 * returnSecurekey turns the swapped bytes back into a String.
 */
package com.helper.inapps;

public class SecurePublicKeyHelper {
    private String keySecure = returnFirstPart() + returnSecondPart()+ThirdPartSecureHelper.returnThirdPart();
    /**
     * Field initializers run before the constructor body, so bytesS is already filled when the
     * loop runs.
     */
    private byte[] bytesS = keySecure.getBytes();

    public SecurePublicKeyHelper() {
        // swap the case of ASCII letters to restore the key
        for (int i = 0; i < bytesS.length; ++i) {
            if(bytesS[i]>=65 && bytesS[i]<=90) {
                // Upper to lower, for example 'A' (65) becomes 65 - 65 + 97 = 97, which is 'a'.
                // Digits, '+' and '/' fall outside both ranges and stay unchanged.
                bytesS[i] = (byte) (bytesS[i] - 65 + 97);
            }else if(bytesS[i]>=97 && bytesS[i]<=122){
                bytesS[i] = (byte) (bytesS[i] - 97 + 65);
            }
        }
    }

    public String returnSecurekey(){
        // Each call builds a new String from the already swapped bytes, so the swap is not
        // repeated.
        return new String(bytesS);
    }

    public String returnFirstPart(){
        return "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaH13VKe3tac8V96kkn1P71I9CPeaEIMzDQaEKDKTqAQPN8WtV7Egj8oMac9tz2QYS29RucK9QAXxV9g+QDZwlRVKbc";
    }

    public String returnSecondPart(){
        return "+6yZtm/X8TaM2g2hEGzx7WD2ApzyJvUnW7gtdd7QtGtDRi5U5L41b5Mlx4/v5mkIU+GbdK2HTu0XpJn2idk9KKfXzUr+iWStDGvxbq88swAof3XGNp95yzriOes+0BcWg2WH";
    }
}
