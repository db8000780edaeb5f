/*
 * Builds the twiddle tables once for a fixed n and reuses them for every transform. ft runs the
 * recursive fft into scratch re and im arrays, then packs the complex result back into the
 * caller's array. The recursion splits by the smallest prime factor, so a prime length is done as
 * a direct DFT at that level.
 */
package com.hello.tutor_ko.audio.fft;

/**
 * Forward FFT of a real sequence of any length n, in place. The output keeps the usual packed
 * layout: x[0] is the DC term, then (re, im) pairs for k = 1..(n-1)/2, and for an even n x[n-1]
 * is the real Nyquist term. X[k] = sum_j x[j] * exp(-2*pi*i*j*k/n).
 * The transform is a mixed-radix Cooley-Tukey recursion over the prime factors of n.
 */
public class RealDoubleFFT {

    private final int n;
    private final double[] cosTable;
    private final double[] sinTable;

    public RealDoubleFFT(int n) {
        this.n = n;
        cosTable = new double[n];
        sinTable = new double[n];
        for (int i = 0; i < n; i++) {
            cosTable[i] = Math.cos(2.0 * Math.PI * i / n);
            // The sine is negated so that cosTable[t] + i*sinTable[t] equals W_n^t =
            // exp(-2*pi*i*t/n), the forward twiddle.
            sinTable[i] = -Math.sin(2.0 * Math.PI * i / n);
        }
    }

    public void ft(double[] x) {
        double[] re = new double[n];
        double[] im = new double[n];
        // x must hold at least n values; only the first n are read and written.
        fft(x, 0, 1, n, re, im, 0);
        x[0] = re[0];
        int k = 1;
        // For n = 8 this writes re/im of k = 1..3 to x[1..6] and the Nyquist term re[4] to x[7];
        // for n = 5 it writes k = 1, 2 to x[1..4].
        for (; 2 * k < n; k++) {
            x[2 * k - 1] = re[k];
            x[2 * k] = im[k];
        }
        if (n % 2 == 0 && n > 1) {
            x[n - 1] = re[n / 2];
        }
    }

    /**
     * Transforms the len values in[off], in[off+stride], ... into re/im[out .. out+len).
     */
    private void fft(double[] in, int off, int stride, int len, double[] re, double[] im, int out) {
        // len always divides n, since it is n divided by the factors taken so far.
        if (len == 1) {
            re[out] = in[off];
            im[out] = 0;
            return;
        }
        // e.g. n = 12 splits 2 x 6, then 2 x 3, then 3 x 1.
        int p = smallestFactor(len);
        int m = len / p;
        // sub-sequence r (elements r, r+p, r+2p, ...) goes to re/im[out + r*m ...]
        for (int r = 0; r < p; r++) {
            fft(in, off + r * stride, stride * p, m, re, im, out + r * m);
        }
        // X[k + q*m] = sum_r W_len^(r*(k+q*m)) * Y_r[k]
        int twStep = n / len;
        // The p outputs for one k are written over the same slots that hold Y_0[k] .. Y_(p-1)[k].
        // All sums are therefore computed first and stored only afterwards.
        double[] sumRe = new double[p];
        double[] sumIm = new double[p];
        for (int k = 0; k < m; k++) {
            for (int q = 0; q < p; q++) {
                double sr = 0, si = 0;
                int idx = k + q * m;
                for (int r = 0; r < p; r++) {
                    // The exponent is reduced modulo len before scaling, and the product is taken
                    // in long so that r * idx cannot overflow.
                    int t = (int) (((long) r * idx % len) * twStep);
                    double wr = cosTable[t], wi = sinTable[t];
                    double yr = re[out + r * m + k], yi = im[out + r * m + k];
                    sr += wr * yr - wi * yi;
                    si += wr * yi + wi * yr;
                }
                sumRe[q] = sr;
                sumIm[q] = si;
            }
            for (int q = 0; q < p; q++) {
                re[out + q * m + k] = sumRe[q];
                im[out + q * m + k] = sumIm[q];
            }
        }
    }

    private static int smallestFactor(int len) {
        if (len % 2 == 0) return 2;
        for (int f = 3; f * f <= len; f += 2) {
            if (len % f == 0) return f;
        }
        // Finding no factor up to the square root means len is prime.
        return len;
    }
}
