/*
 * Static helpers for text and hashing: fetching a URL body as a string, reading and writing
 * streams, lowercase hex MD5 of a string or a file, and turning a URL into a directory-style path.
 * Caught I/O and algorithm failures are printed and then turned into a null result or ignored.
 */
package com.quavalin.cs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class utils {

    /**
     * Reads the body of a default GET request; HttpURLConnection.getInputStream throws for error
     * statuses, so those also yield null.
     */
    public static String requestURL(String url) {//请求URL
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            return readString(conn.getInputStream());//读取返回值
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every line, including the last, gets a trailing LF, so a, CR LF, b comes back as a, LF, b,
     * LF, and an empty stream gives an empty string.
     */
    public static String readString(InputStream is) {//读取InputStream
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String buff;
            while ((buff = br.readLine()) != null) {//Read a single line.
                sb.append(buff);
                sb.append("\n");
            }
            is.close();
            return sb.toString();//返回字符串
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes with the platform default charset, unlike readString's UTF-8, and closes os, so
     * nothing more can be written to it afterward.
     */
    public static void writeString(String data, OutputStream os) {//将字符串写入输出流
        try {
            OutputStreamWriter osw = new OutputStreamWriter(os);
            BufferedWriter writer = new BufferedWriter(osw);
            writer.write(data);
            writer.flush();
            writer.close();
            osw.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static String md5(String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("md5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String result = new BigInteger(1, hash).toString(16);
        // BigInteger drops leading zero digits, so a hash whose first byte is 0x0f prints as 31
        // characters and gets one 0 prepended here, giving the fixed 32.
        for (int i = result.length(); i < 32; i++) {
            result = "0" + result;
        }
        return result;

    }

    public static String getFileDirByUrl(String url) {//获取网址的目录
        int end = url.lastIndexOf('/') + 1;
        return url.substring(0, end).replaceFirst("://", "/").replace(":", "#0A");
    }

    public static String getFileMD5(File file) {//获取文件的MD5
        // Missing paths and directories give null.
        if (!file.isFile()) {
            return null;
        }
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try (FileChannel channel = new FileInputStream(file).getChannel()) {
            long size = channel.size();
            // 文件按不超过 Integer.MAX_VALUE 字节分段映射
            int count = (int) Math.ceil(size / (double) Integer.MAX_VALUE);
            MappedByteBuffer[] buffers = new MappedByteBuffer[count];
            long position = 0L;
            for (int i = 0; i < count; i++) {
                long length = Math.min(size - position, Integer.MAX_VALUE);
                buffers[i] = channel.map(FileChannel.MapMode.READ_ONLY, position, length);
                position += length;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (int i = 0; i < count; i++) {
                // The segments are fed in file order, so the result equals hashing the whole file
                // in one pass.
                digest.update(buffers[i]);
            }
            byte[] hash = digest.digest();
            StringBuffer sb = new StringBuffer(hash.length * 2);
            for (byte b : hash) {
                // Masking before shifting avoids sign extension: byte 0xA5 gives 'a' and then '5'.
                sb.append(hexDigits[(b & 0xf0) >> 4]);
                sb.append(hexDigits[b & 0xf]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
