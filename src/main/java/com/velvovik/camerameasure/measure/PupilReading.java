/*
 * Mutable holder for one measurement sample, whose pupilDistance, k, rul and rol are combined by
 * MeasurementSession. The copy constructor passes every field to the private all-fields
 * constructor. toString renders the values, plus the rul/rol ratio, as a multi-line summary.
 */
package com.velvovik.camerameasure.measure;

public final class PupilReading {
    public double pupilDistance = 0;
    public double xK = 0;
    public double rul = 0;
    public double rol = 0;
    public double z = 0;
    public double k = 0;
    public double scale = 1;

    public double threshold = 0.5;

    /**
     * Minimal and maximal acceptable pupil distance (pd)
       */
    public static double minPupilDistance = 40;
    /**
     * Both bounds are static and not final, so reassigning them changes
     * MeasurementSession.isInRange for every caller.
     */
    public static double maxPupilDistance = 80;

    /**
     * Positional indexes select the arguments; index 5 is the ratio that toString computes.
     */
    final private String summaryFormat = "pd: %1$.1f\nxK: %2$.1f\nrul: %3$.1f\nrol: %4$.1f\nratio: %5$.1f\nZ: %6$.1f\nK: %7$.3f";

    public PupilReading() {
    }

    private PupilReading(
            double pupilDistance,
            double xK,
            double rul,
            double rol,
            double z,
            double k,
            double scale
    ) {
        this.pupilDistance = pupilDistance;
        this.xK = xK;
        this.rul = rul;
        this.rol = rol;
        this.z = z;
        this.k = k;
        this.scale = scale;
    }

    public PupilReading(PupilReading other) {
        this(
                other.pupilDistance,
                other.xK,
                other.rul,
                other.rol,
                other.z,
                other.k,
                other.scale
        );
    }

    @Override
    public final String toString() {
        return String.format(
                summaryFormat,
                this.pupilDistance,
                this.xK,
                this.rul,
                this.rol,
                this.rul / this.rol,
                this.z,
                this.k,
                this.scale
        );
    }
}
