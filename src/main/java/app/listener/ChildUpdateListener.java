package app.listener;

import app.recycler.Section;

/**
 * What a section's parent hears when the section's items change, in the section's own positions.
 */
public interface ChildUpdateListener {
    void onChildChanged(Section section, int position, int itemCount, Object payload);

    void onChildInserted(Section section, int position, int itemCount);

    void onChildMoved(Section section, int fromPosition, int toPosition);

    void onChildRemoved(Section section, int positionStart, int itemCount);
}
