package com.velvovik.vtplib.imagemeasure;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.velvovik.vtplib.imagemeasure.listener.ZoomListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Forwards size, draw and touch events to all registered zoom listeners.
 */
public final class ZoomListenerDispatcher implements ZoomListener {

  /** The listeners. */
  private List<ZoomListener> listeners = new ArrayList<ZoomListener>();

  @Override
  public final void onSizeChanged(final ZoomableImageView v, final int width, final int height) {
    // Null entries are skipped here and in the other callbacks.
    for (final ZoomListener l : listeners) {
      if (l != null) {
        l.onSizeChanged(v, width, height);
      }
    }
  }

  @Override
  public final void onDrawOverlay(final ZoomableImageView v, final Canvas c) {
    for (final ZoomListener l : listeners) {
      if (l != null) {
        l.onDrawOverlay(v, c);
      }
    }
  }

  /**
   * Adds the listener.
   *
   * @param listener
   * the listener
   */
  public final void addListener(final ZoomListener listener) {
    boolean isUnique = true;
    // skip listeners that are already registered
    final Iterator<ZoomListener> it = listeners.iterator();
    while (it.hasNext()) {
      // Entries are compared with equals(), so a listener registered twice is still called only
      // once per event.
      if ((it.next().equals(listener))) {
        isUnique = false;
        break;
      }
    }
    if (isUnique) {
      listeners.add(listener);
    }
  }

  /**
   * Removes the listener.
   *
   * @param listener
   * the listener
   */
  public final void removeListener(final ZoomListener listener) {
    // Removes only the first equal entry; addListener keeps the entries unique.
    final int pos = listeners.indexOf(listener);
    if (pos >= 0) {
      listeners.remove(pos);
    }
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    boolean result = false;
    for (final ZoomListener l : listeners) {
      if (l != null) {
        // Every listener receives the event, even after an earlier one has returned true.
        result = l.onTouch(v, event) || result;
      }
    }
    return result;
  }
}
