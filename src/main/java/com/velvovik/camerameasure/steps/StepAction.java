/*
 * Contract each step implements: two button actions, their icon ids, and a label.
 */
package com.velvovik.camerameasure.steps;

/**
 * Actions, icon ids and label of a measurement step.
 */
public interface StepAction {
    void performPrimary();

    void performSecondary();

    int[] getIconIds();

    String getLabel();

}
