package com.velvovik.vtplib.imagemeasure.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Undo stack.
 *
 */
public final class UndoStack {

    /**
     * The States.
     */
    public List<ShapeState> states = new ArrayList<>();
    /**
     * The Current index.
     */
    private int index = -1;

    /**
     * Current shape state, after undo/redo.
     *
     * @return the shape state
     */
    public final ShapeState current() {
        return states.isEmpty() || index < 0 || index >= states.size() ? null : states.get(index);
    }

    /**
     * Push a new state, dropping any redo history and keeping at most 10 states.
     *
     * @param state the new state
     */
    public final void push(ShapeState state) {
        // After an undo the index sits before the end, so everything after it is dropped before
        // the new state is added, and redo is then no longer possible.
        if (index >= 0 && index < states.size() - 1) {
            truncateAfter(index + 1); // removes history
        }

        // At most 10 states are kept, and the oldest one goes first. Example: with 10 states and
        // index 9, a push still leaves 10 states and index 9.
        if (states.size() == 10) {
            states.remove(0);
        }
        states.add(state);
        index = states.size() - 1;
    }

    /**
     * Can undo boolean.
     *
     * @return true, if history not empty and index is not lower or equal 0.
     */
    public final boolean canUndo() {
        // Index 0 holds the oldest kept state, so there is nothing earlier to step back to.
        return !states.isEmpty() && index > 0;
    }

    /**
     * Can redo boolean.
     *
     * @return true, if history not empty and index is lower than size-1.
     */
    public final boolean canRedo() {
        return !states.isEmpty() && index < (states.size() - 1);
    }

    /**
     * Undo shapeState.
     *
     * @return the shape state
     */
    public final ShapeState undo() {
        // The index is moved before the lookup, so the state returned is the one that is now
        // current.
        return canUndo() ? stateAt(--index) : null;
    }

    /**
     * Redo shapeState.
     *
     * @return the shape state
     */
    public final ShapeState redo() {
        return canRedo() ? stateAt(++index) : null;
    }

    /**
     * Remove all states from index to history end.
     *
     * @param index the first index
     */
    private void truncateAfter(int index) {
        if (!states.isEmpty() && index >= 0 && index < states.size()) {
            states.subList(index, states.size()).clear();
        }
    }

    private ShapeState stateAt(int index) {
        return states.isEmpty() || index < 0 || index >= states.size() ? null : states.get(index);
    }
}
