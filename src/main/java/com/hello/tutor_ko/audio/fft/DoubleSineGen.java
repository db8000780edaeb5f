/*
 * Generates a sine wave of amplitude g at frequency f for sample rate fs with the recurrence x[n]
 * = k·x[n-1] − x[n-2], where k = 2cos(w). The last two outputs are kept in n0 and n1, so
 * successive calls continue one waveform.
 */
package com.hello.tutor_ko.audio.fft;

public class DoubleSineGen {

    private double n0, n1, k, fs, g;

    public DoubleSineGen(double f, double fs, double g) {
        this.fs = fs;
        this.g = g;
        double w = 2.0 * Math.PI * f / fs;
        n0 = 0.0;
        // n0 = 0 and n1 = -g·sin(w) seed two consecutive samples of a sine.
        n1 = g * Math.cos(Math.PI / 2.0 + w);

        k = 2.0 * Math.cos(w);
    }

    public void setF(double f) {
        double w = 2.0 * Math.PI * f / fs;
        k = getK(f);

        // Recovers the current phase from n0 and takes the other half-cycle when n1 exceeds n0, so
        // the wave continues without a jump at the new frequency.
        double theta = Math.acos(n0 / g);
        if (n1 / g > n0 / g) {
            theta = 2 * Math.PI - theta;
        }
        n0 = g * Math.cos(theta);
        n1 = g * Math.cos(w + theta);
    }

    private double getK(double f) {
        double w = 2.0 * Math.PI * f / fs;
        return 2.0 * Math.cos(w);
    }

    public void getSamples(double[] samples, int start, int count) {
        // count is an exclusive end index, not a length, and each pass writes two samples.
        for (int cnt = start; cnt < count; cnt += 2) {
            samples[cnt] = n0 = k * n1 - n0;
            samples[cnt + 1] = n1 = k * n0 - n1;
        }
    }

    public void getSamples(double[] samples) {
        getSamples(samples, 0, samples.length);
    }

    public void addSamples(double[] samples, int start, int count) {
        for (int cnt = start; cnt < count; cnt += 2) {
            samples[cnt] += n0 = k * n1 - n0;
            samples[cnt + 1] += n1 = k * n0 - n1;
        }
    }

    public void addSamples(double[] samples) {
        addSamples(samples, 0, samples.length);
    }

    public double getFs() {
        return fs;
    }
}
