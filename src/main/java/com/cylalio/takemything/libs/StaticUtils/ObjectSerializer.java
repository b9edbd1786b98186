/*
 * Turns a Serializable object into a text string and back. Java serialization writes the bytes,
 * encodeBytes maps each byte to two letters from 'a' to 'p', and decodeBytes with deserialize
 * reverses both steps.
 */
package com.cylalio.takemything.libs.StaticUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer{
    public static String serialize(Serializable obj){
        // A null object gives "" and an exception gives null; deserialize returns null for both.
        if (obj == null) return "";
        try{
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            // Closing before toByteArray flushes the object stream so the buffer holds every byte.
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        }catch (Exception e){ return null; }
    }

    public static Object deserialize(String serialization){
        if (serialization == null || serialization.length() == 0){
            return null;
        }
        try{
            ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(serialization));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);
            return objStream.readObject();
        }catch (Exception e) { return null; }
    }

    public static String encodeBytes(byte[] bytes){
        StringBuffer strBuf = new StringBuffer();
        for (int i=0; i < bytes.length; i++){
            // The high nibble comes first, and masking makes negative bytes work: 0x3C gives "dm",
            // (byte)0xF0 gives "pa".
            strBuf.append((char) ('a' + ((bytes[i]>>4) & 0x0F)));
            strBuf.append((char) ('a' + (bytes[i] & 0x0F)));
        }
        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str){
        byte[] bytes = new byte[str.length() / 2];
        // An odd-length string throws StringIndexOutOfBoundsException on its last character, which
        // deserialize catches and turns into null.
        for (int i = 0; i < str.length(); i+=2){
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i+1);
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }
}
