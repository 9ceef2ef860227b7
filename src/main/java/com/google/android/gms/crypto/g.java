package com.google.android.gms.crypto;

/** One step of the cipher over its shared state. */
interface g {
    void zzc(byte[] in, byte[] out);
}
