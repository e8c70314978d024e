/*
 * Observer that a child section reports its changes to.
 */
package app.listener;

import app.recycler.Section;

/**
 * Receives a child section's changes, in the child's own positions, so the parent can report them in
 * its positions.
 */
public interface ChildUpdateListener {
    /**
     * payload is handed on unchanged and may be null.
     */
    void onChildChanged(Section section, int position, int itemCount, Object payload);

    void onChildInserted(Section section, int position, int itemCount);

    void onChildMoved(Section section, int fromPosition, int toPosition);

    void onChildRemoved(Section section, int positionStart, int itemCount);
}
