/*
 * Flips every bit of each byte in place by XOR with 255. onContent walks the array forwards and
 * onCompressed backwards. Because XOR is self-inverse, applying either one twice restores the
 * original bytes.
 */
package com.solrorex.core;

import com.solrorex.stat.record.ContentListener;

public class XorCipher implements ContentListener {

    @Override
    public void onContent(byte[] content) {
        xorForward(content);
    }

    @Override
    public void onCompressed(byte[] content) {
        xorBackward(content);
    }

    private void xorForward(byte[] content) {
        for (int i = 0; i < content.length; i++) {
            content[i] ^= 255;
        }
    }

    private void xorBackward(byte[] content) {
        for (int i = content.length - 1; i >= 0; i--) {
            content[i] ^= 255;
        }
    }
}
