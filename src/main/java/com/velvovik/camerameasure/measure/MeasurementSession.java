/*
 * Collects PupilReading samples in a public list and derives statistics from them into public
 * mutable fields that callers read directly. computeAverages takes the mean of pupilDistance*k.
 * computeSigma gives the root-mean-square deviation of those same scaled values from a center the
 * caller passes in, so for spread around the mean call computeAverages first and pass averagePd.
 * computeLimit adds a rul/rol margin to the smallest raw pupilDistance. reset clears derived
 * values but leaves the readings list untouched.
 */
package com.velvovik.camerameasure.measure;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementSession {
    public List<PupilReading> readings = new ArrayList<>();

    private double minPd = 10000;

    private double sumPd = 0;

    public double pdSum = 0;
    public double averagePd = 0;

    public double uncertainty = 0;
    public double spread = 0;
    public double sigma = 0;

    public int sampleCount = 0;
    public int measureCount = 0;
    public double offset = 0;
    public double bestSpread = Double.MAX_VALUE;
    public double minMeasured = 10000;
    public double limit = 0;
    public double weight = 0.5;

    /**
     * Used by computeLimit when there are fewer than two readings.
     */
    public static double defaultRulerLength = 30.0;

    /**
     * Both bounds are inclusive and are read from PupilReading's static fields at call time; with
     * 40 and 80, both 40 and 80 pass but 39.9 fails.
     */
    public static boolean isInRange(double d) {
        return d >= PupilReading.minPupilDistance && d <= PupilReading.maxPupilDistance;
    }

    /**
     * Returns -1 when there are fewer than two readings, and the indexes are not range-checked.
     * Example: distanceCm 30, rul 2 and 1, rol 4 and 2 gives 30*2*1*2/1/4/2 = 15.
     */
    public final double computeDistance(double distanceCm, int left, int right) {
        if (this.readings.size() <= 1) return -1.0;
        double u_ir = this.readings.get(left).rul;
        double u_il = this.readings.get(right).rul;
        double v_ir = this.readings.get(left).rol;
        double v_il = this.readings.get(right).rol;
        return distanceCm * u_ir * u_il * (v_ir - v_il) / (u_ir - u_il) / v_ir / v_il;
    }

    public final double getPupilDistance(boolean rounded) {
        if (rounded) {
            // Rounds to the nearest half: 63.3 becomes round(126.6) = 127, then 63.5.
            return (float) Math.round(this.uncertainty * 2) / 2;
        }
        return this.uncertainty;
    }

    public final void reset() {
        this.minPd = 100000.0;
        this.sumPd = (this.pdSum = 0.0);
        this.averagePd = 0.0;

        this.uncertainty = 0.0d;
        this.spread = 0.0d;
        this.sigma = 0.0d;
        this.minMeasured = 10000;
        this.limit = 0;
    }

    public final void computeSigma(double value) {
        this.sigma = 0.0;
        for (PupilReading data : this.readings) {
            this.sigma += (data.pupilDistance * data.k - value) * (data.pupilDistance * data.k - value);
        }
        this.sigma = Math.sqrt(this.sigma / this.readings.size());
    }


    public final void computeLimit(int i, int j) {
        for (PupilReading r : this.readings) {
            // Only this loop lowers minMeasured and only reset() restores its 10000 start value,
            // so the minimum covers every call since the last reset.
            if (r.pupilDistance < this.minMeasured) {
                this.minMeasured = r.pupilDistance;
            }
        }
        double diff;
        if (readings.size() <= 1) {
            diff = defaultRulerLength;
        } else {
            double u_ir = this.readings.get(i).rul;
            double u_il = this.readings.get(j).rul;
            double v_ir = this.readings.get(i).rol;
            double v_il = this.readings.get(j).rol;
            diff = Math.abs(
                    (u_ir / v_ir - u_il / v_il) + (u_ir / u_il - v_ir / v_il)
            ) * 0.5;
        }

        // Example: rul 3, rol 2 and rul 1, rol 1 give |0.5 + 1| * 0.5 = 0.75, so limit is
        // minMeasured + 150. A single reading uses the 30 default, adding 6000.
        this.limit = minMeasured + 200.0 * diff ;
    }

    public final void computeAverages() {
        this.averagePd = 0.0;
        for (PupilReading data : this.readings) {
            this.averagePd += data.pupilDistance * data.k;
        }
        // An empty list gives 0 / 0, which leaves averagePd NaN.
        this.averagePd /= this.readings.size();
    }

    /**
     * Get average pupil distance value rounded to the nearest half.
     */
    public final double getRoundedAveragePd() {
        return Math.round(this.averagePd * 2) / 2.0f;
    }
}
