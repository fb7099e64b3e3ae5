package com.beltevex.lytemobile.utils;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5 of a text, as lower-case hex, through Bouncy Castle's MD5Digest (bcprov-jdk18on, built for
 * Java 8, which MicroEmulator runs on).
 */
public class MD5 {

    public String getHash(String text) {
        byte[] in = text.getBytes();
        MD5Digest digest = new MD5Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            hex.append(Integer.toHexString((out[i] >> 4) & 0xF)).append(Integer.toHexString(out[i] & 0xF));
        }
        return hex.toString();
    }
}
