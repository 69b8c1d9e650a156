/*
 * Reads a whole file into memory and returns it as one line of Base64 text (NO_WRAP), reporting
 * read errors as JSONException.
 */
package cn.aiqy.util;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;

public class FileToBase64 {

    /**
     * 读取整个文件，返回其base64文本；读取失败时抛出带原因的JSONException
     * @param filePath
     */
    public static String getBase64(String filePath) throws JSONException {
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            // Only the message is kept; the tests expect it, such as "/no/such/file (No such file
            // or directory)", as the errMsg.
            throw new JSONException(e.getMessage());
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
