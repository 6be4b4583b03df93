package com.welvotro.controller;

public class LTStatCodecTool {

    /**
     * XOR with 0xFF is its own inverse, so decoding and encoding are the same operation. Works in
     * place, and an empty array is left untouched.
     */
    private void deXor(byte[] jsonBytes) {
        for (int i = jsonBytes.length - 1; i >= 0; i--) {
            jsonBytes[i] = (byte) (jsonBytes[i] ^ 0xFF);
        }
    }

    private void enXor(byte[] jsonBytes) {
        for (int i = 0; i < jsonBytes.length; i++) {
            jsonBytes[i] = (byte) (jsonBytes[i] ^ 0xFF);
        }
    }

    public void decode(byte[] result) {
        deXor(result);
    }

    public void encode(byte[] result) {
        enXor(result);
    }
}
