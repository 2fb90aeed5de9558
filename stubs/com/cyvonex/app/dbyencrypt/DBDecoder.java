package com.cyvonex.app.dbyencrypt;

/**
 * Stand-in for the classroom vendor's playback.dat decoder (com.cyvonex.app.dbyencrypt, not to be
 * had). It decodes nothing: the data is taken as an already plain playback package (a zip) and
 * handed back unchanged; no data gives null.
 */
public class DBDecoder {
    public byte[] decodeData(String roomId, byte[] data) {
        return data;
    }
}
